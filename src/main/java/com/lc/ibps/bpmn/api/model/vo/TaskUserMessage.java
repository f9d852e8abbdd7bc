/*
 * Mutable record of who completed a task in place of its original executor, with the completer's
 * name, opinion and action. Every field is a plain string set without checks.
 */
package com.lc.ibps.bpmn.api.model.vo;

/**
 * <pre>
 * 描述：会签撤回后代为完成任务的人员与意见
 * </pre>
 */
public class TaskUserMessage {

	/** 原执行人ID */
	private String originUserId;
	/** 完成人ID */
	private String completeUserId;
	/** 完成人姓名 */
	private String completeUserName;
	/** 审批意见 */
	private String opinion;
	/** 动作，如 agree */
	private String action;

	public String getOriginUserId() {
		return originUserId;
	}

	public void setOriginUserId(String originUserId) {
		this.originUserId = originUserId;
	}

	public String getCompleteUserId() {
		return completeUserId;
	}

	public void setCompleteUserId(String completeUserId) {
		this.completeUserId = completeUserId;
	}

	public String getCompleteUserName() {
		return completeUserName;
	}

	public void setCompleteUserName(String completeUserName) {
		this.completeUserName = completeUserName;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
