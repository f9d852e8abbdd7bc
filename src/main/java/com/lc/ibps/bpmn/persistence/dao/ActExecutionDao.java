package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import java.util.List;

/**
 * <pre> 
 * 描述：引擎执行（ACT_RU_EXECUTION） 数据写入接口
 * </pre>
 */
public interface ActExecutionDao extends IDao<String, ActExecutionPo> {

	/**
	 * 多实例节点驳回后的调整：流程实例只留在根执行上，删除不再有任务的子执行（连同其变量、事件订阅）。
	 */
	void multipleInstancesRejectAdjust(String procInstId);

	/**
	 * 删除这些引擎流程实例的运行数据：执行及其任务、候选人、变量、事件订阅、作业。
	 */
	void delByInstList(List<String> procInstIds);
}
