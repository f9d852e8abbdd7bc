/*
 * Mutable holder mirroring one engine execution row, with one private field per column, plain
 * getters and setters, and a shallow clone; it has no logic or validation, so every field stays
 * null until set.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：引擎执行（ACT_RU_EXECUTION）
 * </pre>
 */
public class ActExecutionPo implements Serializable, Cloneable {

	/**
	 * Fixed serialization id; keeping it unchanged lets instances serialized earlier still
	 * deserialize after compatible field changes, while changing it breaks that.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id-like fields here are immutable strings with no object references, so a clone shares
	 * nothing mutable through them.
	 */
	private String id;
	/** 版本 */
	private Integer rev;
	private String procInstId;
	private String businessKey;
	private String parentId;
	private String procDefId;
	/** 上级流程的执行ID */
	private String superExec;
	/** 当前节点ID */
	private String actId;
	/**
	 * These flags use Boolean rather than boolean, so an unset column stays null; unboxing one in
	 * a condition throws NullPointerException when it is null.
	 */
	private Boolean isActive;
	private Boolean isConcurrent;
	private Boolean isScope;
	private Boolean isEventScope;
	/**
	 * Kept as raw Integer codes; this class defines no constants or range checks for their allowed
	 * values.
	 */
	private Integer suspensionState;
	private Integer cachedEntState;
	private String tenantId;
	private String name;
	/**
	 * The only mutable field type here: clone copies the reference, so the copy and the original
	 * share one Date object.
	 */
	private Date lockTime;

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

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getSuperExec() {
		return superExec;
	}

	public void setSuperExec(String superExec) {
		this.superExec = superExec;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public Boolean getIsConcurrent() {
		return isConcurrent;
	}

	public void setIsConcurrent(Boolean isConcurrent) {
		this.isConcurrent = isConcurrent;
	}

	public Boolean getIsScope() {
		return isScope;
	}

	public void setIsScope(Boolean isScope) {
		this.isScope = isScope;
	}

	public Boolean getIsEventScope() {
		return isEventScope;
	}

	public void setIsEventScope(Boolean isEventScope) {
		this.isEventScope = isEventScope;
	}

	public Integer getSuspensionState() {
		return suspensionState;
	}

	public void setSuspensionState(Integer suspensionState) {
		this.suspensionState = suspensionState;
	}

	public Integer getCachedEntState() {
		return cachedEntState;
	}

	public void setCachedEntState(Integer cachedEntState) {
		this.cachedEntState = cachedEntState;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getLockTime() {
		return lockTime;
	}

	public void setLockTime(Date lockTime) {
		this.lockTime = lockTime;
	}

	/**
	 * Returns a shallow field-by-field copy via Object.clone, with the return type narrowed to
	 * this class so callers need no cast.
	 */
	@Override
	public ActExecutionPo clone() {
		try {
			return (ActExecutionPo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot occur while the class implements Cloneable; wrapping the checked exception in
			// an unchecked one lets clone be called without a try block.
			throw new IllegalStateException(e);
		}
	}
}
