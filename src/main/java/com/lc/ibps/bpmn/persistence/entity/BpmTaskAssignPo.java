/*
 * Serializable row naming one candidate of a task: the task and process instance it belongs to,
 * the kind of candidate and the candidate's id. It has accessors only and stores values as given.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：任务候选人
 * </pre>
 */
public class BpmTaskAssignPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String taskId;
	private String procInstId;
	/** 候选人类型：employee、org、role... */
	private String type;
	/** 候选人ID */
	private String executor;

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

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getType() {
		return type;
	}

	/**
	 * Any string is accepted, and this type is what tells how executor is to be read.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}
}
