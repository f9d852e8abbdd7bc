/*
 * Holder with final fields that passes an engine task and a finish command to task action
 * handlers. Both are stored as given, including null, and cannot be replaced afterwards.
 */
package com.lc.ibps.bpmn.api.plugin.session;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * <pre>
 * 描述：任务动作处理器的会话，持有引擎任务（没有引擎任务时为空）和办理命令
 * </pre>
 */
public class TaskActionPluginSession {

	private final BpmDelegateTask bpmDelegateTask;
	private final TaskFinishCmd taskFinishCmd;

	public TaskActionPluginSession(BpmDelegateTask bpmDelegateTask, TaskFinishCmd taskFinishCmd) {
		this.bpmDelegateTask = bpmDelegateTask;
		this.taskFinishCmd = taskFinishCmd;
	}

	public BpmDelegateTask getBpmDelegateTask() {
		return bpmDelegateTask;
	}

	public TaskFinishCmd getTaskFinishCmd() {
		return taskFinishCmd;
	}

}
