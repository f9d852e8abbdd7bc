/*
 * Serializable record of one reminder sent: the task, the user who was reminded, the reminder type
 * and the time. It has accessors only.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：任务催办记录
 * </pre>
 */
public class BpmTaskReminderRecPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String taskId;
	/** 被催办人 */
	private String userId;
	/** 催办类型 */
	private Short remindType;
	private Date remindTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Short getRemindType() {
		return remindType;
	}

	/**
	 * This is a boxed Short, so it is null until set. The values it may take are not defined in
	 * this class.
	 */
	public void setRemindType(Short remindType) {
		this.remindType = remindType;
	}

	public Date getRemindTime() {
		return remindTime;
	}

	/**
	 * The Date is stored by reference.
	 */
	public void setRemindTime(Date remindTime) {
		this.remindTime = remindTime;
	}
}
