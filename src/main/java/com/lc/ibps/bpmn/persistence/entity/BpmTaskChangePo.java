/*
 * Serializable record of a change to who handles a task, such as an agent taking over. It copies
 * the task's id, name, subject, node and instance, names the original owner and the new executor,
 * and holds a comment, a creation time and the list of executor rows. The two public constants
 * supply one status value and one change-type value, while the fields themselves are free strings.
 * Each accessor stores or returns its field unchanged.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 描述：任务变更（转办、代理）
 * </pre>
 */
public class BpmTaskChangePo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 状态：运行中 */
	public static final String STATUS_RUNNING = "running";
	/** 变更类型：代理 */
	public static final String CHANGE_TYPE_AGENT = "agent";

	private String id;
	private String taskId;
	private String taskName;
	private String taskSubject;
	private String nodeId;
	private String procInstId;
	/** 变更类型 */
	private String changeType;
	/** 状态：running... */
	private String status;
	/** 原执行人 */
	private String ownerId;
	/** 原执行人姓名（显示用） */
	private String ownerName;
	/** 变更后的执行人 */
	private String executorId;
	/** 变更后执行人姓名（显示用） */
	private String executorName;
	private String comment;
	/**
	 * The Date is stored by reference.
	 */
	private Date createTime;
	/** 变更的执行人 */
	private List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList;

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

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskSubject() {
		return taskSubject;
	}

	public void setTaskSubject(String taskSubject) {
		this.taskSubject = taskSubject;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		// Any string is accepted. CHANGE_TYPE_AGENT is the only change-type value declared in this
		// class, so callers must spell any other type themselves.
		this.changeType = changeType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		// This is also free text. STATUS_RUNNING is the only status constant here, so compare
		// status with equals on the string.
		this.status = status;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public String getExecutorName() {
		return executorName;
	}

	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public List<BpmTaskChangeAssignPo> getBpmTaskChangeAssignPoList() {
		return bpmTaskChangeAssignPoList;
	}

	public void setBpmTaskChangeAssignPoList(List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList) {
		// The list is stored by reference and may be null. Each element's mainId is expected to
		// hold this record's id.
		this.bpmTaskChangeAssignPoList = bpmTaskChangeAssignPoList;
	}
}
