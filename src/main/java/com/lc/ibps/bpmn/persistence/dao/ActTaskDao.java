package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

/**
 * <pre> 
 * 描述：引擎运行任务（ACT_RU_TASK） 数据写入接口
 * </pre>
 */
public interface ActTaskDao extends IDao<String, ActTaskPo> {

	/**
	 * 多实例节点驳回后，把执行上的引擎任务移到流程实例的根执行上
	 * @param executionId 驳回后的执行ID
	 * @return 更新的任务数
	 */
	int multipleInstancesRejectAdjust(String executionId);
}
