/*
 * Command for handling one task: it adds the task id, the action taken and its opinion, plus
 * trigger and back-hand options.
 */
package com.lc.ibps.bpmn.api.cmd;

/**
 * <pre>
 * 描述：办理任务的命令。
 * </pre>
 */
public interface TaskFinishCmd extends ActionCmd {

	/** 任务ID（模块的任务记录ID） */
	String getTaskId();

	/** 办理动作，如 agree、oppose、reject */
	String getActionName();

	String getApprovalOpinion();

	/** 触发流程是否按人员多实例启动（Y/N） */
	String getTriggerMultiInstance();

	String getTriggerUsers();

	String getBackHandMode();

	boolean getDirectHandlerSign();
}
