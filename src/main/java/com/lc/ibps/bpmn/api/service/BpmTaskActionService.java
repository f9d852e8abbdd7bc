package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * <pre>
 * 描述：流程任务操作服务
 * </pre>
 */
public interface BpmTaskActionService {

	/**
	 * 办理任务
	 */
	boolean finishTask(TaskFinishCmd taskCmd);

	/**
	 * 引擎创建任务时生成流程任务
	 */
	void create(BpmDelegateTask delegateTask);

	/**
	 * 引擎任务完成时删除流程任务
	 */
	void remove(String taskId);

}
