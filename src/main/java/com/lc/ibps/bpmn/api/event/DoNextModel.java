/*
 * Immutable payload of DoNextEvent: the task-handling command and whether this is the PREV or POST
 * publication.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.AopType;

/**
 * <pre>
 * 描述：任务办理事件的数据：办理命令和时机。
 * </pre>
 */
public class DoNextModel {

	private final TaskFinishCmd taskFinishCmd;
	private final AopType aopType;

	public DoNextModel(TaskFinishCmd taskFinishCmd, AopType aopType) {
		this.taskFinishCmd = taskFinishCmd;
		this.aopType = aopType;
	}

	public TaskFinishCmd getTaskFinishCmd() {
		return taskFinishCmd;
	}

	public AopType getAopType() {
		return aopType;
	}
}
