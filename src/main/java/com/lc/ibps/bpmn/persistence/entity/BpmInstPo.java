/*
 * Describes one process instance. It links the instance to its definition and engine instance, its
 * business key, an optional parent instance and its global form, and records status, how it ended,
 * timing and audit data. curNode and creator are display values held beside the stored ones.
 * toString renders the bean as JSON through JacksonUtil, and BpmInstHisPo reuses all of this
 * unchanged.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：流程实例
 * </pre>
 */
public class BpmInstPo implements Serializable, IBpmProcInst {

	private static final long serialVersionUID = 1L;

	private String id;
	private String subject;
	private String procDefId;
	private String procDefKey;
	private String procDefName;
	/** 分类ID */
	private String typeId;
	/** 引擎流程定义ID */
	private String bpmnDefId;
	/** 引擎流程实例ID */
	private String bpmnInstId;
	/** 业务主键 */
	private String bizKey;
	/** 父流程实例ID，顶级为0 */
	private String parentInstId;
	/** 全局表单类型 */
	private String formType;
	/** 全局表单 */
	private String formKey;
	/** 状态（ProcInstStatus） */
	private String status;
	/** 结束方式 */
	private String resultType;
	/** 是否正式：Y、N */
	private String isFormmal;
	/** 是否禁用：1是，0否 */
	private Short isForbidden;
	private String createBy;
	private Date createTime;
	private String updateBy;
	private Date updateTime;
	private Date endTime;
	/** 持续时间 */
	private Long duration;
	/** 当前节点名（显示用） */
	private String curNode;
	/** 发起人姓名（显示用） */
	private String creator;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
	}

	public String getParentInstId() {
		return parentInstId;
	}

	/**
	 * A root check that only tests for null misses top-level rows, which the field comment marks
	 * with 0.
	 */
	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	/**
	 * A Y or N String, unlike isForbidden, which is a numeric 1 or 0, so each flag needs its own
	 * kind of comparison.
	 */
	public String getIsFormmal() {
		return isFormmal;
	}

	public void setIsFormmal(String isFormmal) {
		this.isFormmal = isFormmal;
	}

	/**
	 * A Short, so isForbidden.equals(1) is false even when the value is 1, because the literal 1
	 * boxes to Integer; compare with Short.valueOf((short) 1) or use shortValue().
	 */
	public Short getIsForbidden() {
		return isForbidden;
	}

	public void setIsForbidden(Short isForbidden) {
		this.isForbidden = isForbidden;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Returns the stored Date, not a copy, so changing it in place changes this instance.
	 */
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Long getDuration() {
		return duration;
	}

	/**
	 * Stored as given; nothing here computes it from createTime and endTime, so it can disagree
	 * with them if either is changed later.
	 */
	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public String getCurNode() {
		return curNode;
	}

	public void setCurNode(String curNode) {
		this.curNode = curNode;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * 记录的JSON（查询服务的结果以此为文本）
	 */
	@Override
	public String toString() {
		// Serializes anew on every call; nothing is cached.
		return JacksonUtil.toJsonString(this);
	}
}
