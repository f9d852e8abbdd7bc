/*
 * Serializable row for one executor attached to a task change, with the executor's type, id and
 * display name. It has accessors only.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：任务变更的执行人
 * </pre>
 */
public class BpmTaskChangeAssignPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 任务变更ID */
	private String mainId;
	/** 执行人类型 */
	private String type;
	/** 执行人ID */
	private String executor;
	/** 执行人姓名（显示用） */
	private String executorName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainId() {
		return mainId;
	}

	/**
	 * mainId is expected to equal the id of the BpmTaskChangePo whose list holds this row. Nothing
	 * here keeps the two in step.
	 */
	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public String getExecutorName() {
		return executorName;
	}

	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}
}
