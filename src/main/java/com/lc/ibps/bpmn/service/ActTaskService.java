package com.lc.ibps.bpmn.service;

import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

/**
 * <pre>
 * 描述：引擎任务表的任务服务（加签时新建任务）
 * </pre>
 */
public interface ActTaskService {

	/**
	 * 按已有任务为用户复制新任务
	 */
	ActTaskPo createTask(String taskId, String userId);

	/**
	 * 在执行上为节点新建任务
	 */
	ActTaskPo createTask(String actExecutionId, IBpmProcInst instance, IBpmNodeDefine bpmNodeDef);

}
