/*
 * Records one approval opinion on a task. It ties the task and its node to the process definition
 * and instance, keeps the approver candidates and the actual auditor, and holds the status and
 * opinion between createTime and completeTime. Each property is a plain getter and setter with no
 * checks or conversions.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：流程审批意见
 * </pre>
 */
public class BpmApprovePo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procDefId;
	private String procInstId;
	/** 父流程实例ID */
	private String supInstId;
	private String taskId;
	/** 节点ID */
	private String taskKey;
	private String taskName;
	/** 有审批资格的人（JSON数组） */
	private String qualfieds;
	/** 审批人 */
	private String auditor;
	/** 审批状态（NodeStatus） */
	private String status;
	/** 审批意见 */
	private String opinion;
	private Date createTime;
	private Date completeTime;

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

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	/**
	 * Set independently of procInstId; nothing here checks that it really is that instance's
	 * parent.
	 */
	public String getSupInstId() {
		return supInstId;
	}

	public void setSupInstId(String supInstId) {
		this.supInstId = supInstId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * Returns the candidates as JSON array text exactly as stored, so parse it before treating it
	 * as a list.
	 */
	public String getQualfieds() {
		return qualfieds;
	}

	public void setQualfieds(String qualfieds) {
		this.qualfieds = qualfieds;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the stored Date itself, not a copy, so changing it in place changes this record.
	 */
	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}
}
