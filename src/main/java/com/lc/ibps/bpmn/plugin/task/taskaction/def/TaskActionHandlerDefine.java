/*
 * Immutable description of one task action: the key used to look it up, a display name used in
 * handler error messages, and the status written to the approval record.
 */
package com.lc.ibps.bpmn.plugin.task.taskaction.def;

import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;

/**
 * <pre>
 * 描述：一个办理动作的定义：动作名、显示名，以及办理后审批记录的状态。
 * </pre>
 */
public class TaskActionHandlerDefine implements ITaskActionHandlerDefine {

	private final String actionName;
	private final String name;
	private final String approvalStatus;

	/**
	 * 审批状态即动作的定义（同意、反对、驳回...）。
	 */
	public TaskActionHandlerDefine(NodeStatus status) {
		// Uses the status key as both the action name and the approval status, and the status
		// value as the display name.
		this(status.getKey(), status.getValue(), status.getKey());
	}

	public TaskActionHandlerDefine(String actionName, String name, String approvalStatus) {
		this.actionName = actionName;
		this.name = name;
		this.approvalStatus = approvalStatus;
	}

	/** 动作名，如 agree */
	public String getActionName() {
		return actionName;
	}

	/** 显示名，如 同意 */
	public String getName() {
		return name;
	}

	/** 审批记录的状态（NodeStatus 的 key） */
	public String getApprovalStatus() {
		return approvalStatus;
	}
}
