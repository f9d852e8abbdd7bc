/*
 * Serializable record that a supervisor acted on a task, holding the task id, the supervisor's
 * user id and the creation time. It has plain accessors with no checks, and the Date is kept by
 * reference.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：任务督办记录
 * </pre>
 */
public class BpmTaskSuperviseRecPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String taskId;
	/** 督办人 */
	private String userId;
	private Date createTime;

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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
