/*
 * Serializable record of one operation on a process: the definition, instance, task and node it
 * concerns, the operation type, the logged content, and who wrote it and when. It holds no logic.
 * Every getter returns its field and every setter replaces it as given, with no checks or
 * defaults, so any field may be null.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：流程操作日志
 * </pre>
 */
public class BpmOperLogPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Both the definition id and its key are carried, and nothing here checks that they belong to
	 * the same definition.
	 */
	private String procDefId;
	private String procDefKey;
	private String procInstId;
	private String taskId;
	private String nodeId;
	/** 操作类型（BpmOperTypeEnum） */
	private String operType;
	private String content;
	private String createBy;
	/**
	 * The Date is kept by reference, so a caller that later changes the object it passed also
	 * changes this record.
	 */
	private Date createTime;
	/** 写日志的数据源别名（不入库） */
	private String dsAlias;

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

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}
}
