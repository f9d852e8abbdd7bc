package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

/**
 * <pre> 
 * 描述：流程任务 数据写入接口
 * </pre>
 */
public interface BpmTaskDao extends IDao<String, BpmTaskPo> {

	/**
	 * 多实例节点驳回后，把执行上的任务移到流程实例的根执行上
	 * @param executionId 驳回后的执行ID
	 * @return 更新的任务数
	 */
	int multipleInstancesRejectAdjust(String executionId);
}
