package com.lc.ibps.bpmn.api.nat.task;

import java.util.Map;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * <pre>
 * 描述：流程引擎的任务服务
 * </pre>
 */
public interface NatTaskService {

	/**
	 * 按引擎任务ID取任务
	 */
	BpmDelegateTask getByTaskId(String taskId);

	/**
	 * 设置流程变量后完成任务，流程沿节点的连线继续
	 */
	void completeTask(String taskId, Map<String, Object> variables);

	/**
	 * 设置流程变量后完成任务，流程跳转到目标节点；目标为空时同 completeTask(taskId, variables)
	 */
	void completeTask(String taskId, String destination, Map<String, Object> variables);

}
