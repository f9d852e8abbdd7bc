/*
 * Mutable holder mirroring one engine history task row: private fields with plain getters and
 * setters plus a shallow clone, and no logic, so each field stays null until set.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：引擎历史任务（ACT_HI_TASKINST）
 * </pre>
 */
public class ActHiTaskInstPo implements Serializable, Cloneable {

	/**
	 * Kept fixed so serialized copies remain readable across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The identifier fields (this one, procDefId, procInstId, executionId, parentTaskId) are
	 * immutable strings, so cloning never shares mutable state through them.
	 */
	private String id;
	private String procDefId;
	/** 节点ID */
	private String taskDefKey;
	private String procInstId;
	private String executionId;
	private String name;
	private String parentTaskId;
	private String description;
	/**
	 * owner and assignee are separate fields; nothing here keeps them equal or checks either
	 * against another field.
	 */
	private String owner;
	private String assignee;
	/**
	 * startTime, claimTime, endTime and dueDate are mutable Date objects; clone copies only the
	 * references, so changing a Date through the copy also changes it in the original.
	 */
	private Date startTime;
	private Date claimTime;
	private Date endTime;
	/**
	 * Stored as given: nothing here derives it from startTime and endTime, so it can disagree with
	 * them if the fields are set separately.
	 */
	private Long duration;
	private String deleteReason;
	/**
	 * A boxed Integer, so an unset priority is null and unboxing it to int throws
	 * NullPointerException.
	 */
	private Integer priority;
	private Date dueDate;
	private String formKey;
	private String category;
	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getTaskDefKey() {
		return taskDefKey;
	}

	public void setTaskDefKey(String taskDefKey) {
		this.taskDefKey = taskDefKey;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentTaskId() {
		return parentTaskId;
	}

	public void setParentTaskId(String parentTaskId) {
		this.parentTaskId = parentTaskId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getClaimTime() {
		return claimTime;
	}

	public void setClaimTime(Date claimTime) {
		this.claimTime = claimTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getDeleteReason() {
		return deleteReason;
	}

	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Shallow copy through Object.clone, with a covariant return type so no cast is needed at call
	 * sites.
	 */
	@Override
	public ActHiTaskInstPo clone() {
		try {
			return (ActHiTaskInstPo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot occur while the class implements Cloneable; wrapping in an unchecked
			// exception keeps clone free of a throws clause.
			throw new IllegalStateException(e);
		}
	}
}
