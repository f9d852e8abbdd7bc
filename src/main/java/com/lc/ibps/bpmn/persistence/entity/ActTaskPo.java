/*
 * Carries one runtime task record of the process engine as a mutable bean, every private field
 * reached through one plain getter and setter pair. clone makes a field-by-field copy, so a caller
 * can reassign fields on the copy without touching the original.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：引擎运行任务（ACT_RU_TASK）
 * </pre>
 */
public class ActTaskPo implements Serializable, Cloneable {

	/**
	 * Keeping this value fixed lets Java serialization read a stream written by another build with
	 * the same UID; changing it makes earlier serialized tasks unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/** 版本 */
	private Integer rev;
	private String executionId;
	private String procInstId;
	private String procDefId;
	private String name;
	private String parentTaskId;
	private String description;
	/** 节点ID */
	private String taskDefKey;
	private String owner;
	private String assignee;
	private String delegation;
	/**
	 * An Integer rather than an int, so a task whose priority was never set reads back as null,
	 * not 0.
	 */
	private Integer priority;
	private Date createTime;
	private Date dueDate;
	private String category;
	/** 挂起状态：1正常，2挂起 */
	private Integer suspensionState;
	private String tenantId;
	private String formKey;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getRev() {
		return rev;
	}

	public void setRev(Integer rev) {
		this.rev = rev;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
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

	public String getTaskDefKey() {
		return taskDefKey;
	}

	public void setTaskDefKey(String taskDefKey) {
		this.taskDefKey = taskDefKey;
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

	public String getDelegation() {
		return delegation;
	}

	public void setDelegation(String delegation) {
		this.delegation = delegation;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getSuspensionState() {
		return suspensionState;
	}

	public void setSuspensionState(Integer suspensionState) {
		this.suspensionState = suspensionState;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	/**
	 * Shallow copy through Object.clone. Sharing the String fields is harmless because they are
	 * immutable, but createTime and dueDate point to the same Date objects, so changing either
	 * Date in place shows in both copies.
	 */
	@Override
	public ActTaskPo clone() {
		try {
			return (ActTaskPo) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable; wrapping it in an
			// unchecked exception lets clone declare no checked exception.
			throw new IllegalStateException(e);
		}
	}
}
