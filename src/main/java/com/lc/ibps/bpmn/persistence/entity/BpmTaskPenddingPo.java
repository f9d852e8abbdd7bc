/*
 * Serializable record of one pending-task push: the task, its process definition and the executor
 * it was pushed to. It has plain accessors and no checks.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：待办推送记录
 * </pre>
 */
public class BpmTaskPenddingPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String taskId;
	private String procDefId;
	/** 待办人 */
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

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getExecutor() {
		return executor;
	}

	/**
	 * Only one executor string fits in a record, so a task pending for several people needs
	 * several records.
	 */
	public void setExecutor(String executor) {
		this.executor = executor;
	}
}
