/*
 * Records one execution entry: a node reached in a process instance, with its engine instance,
 * task, branch token, and a type and status drawn from the Short constants declared here.
 * srcExecList holds the executions that led to this one, which the field comment ties to the
 * execution-sequence records. It has only a plain setter and stays null until a caller sets it.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 描述：流程执行堆栈
 * </pre>
 */
public class BpmExecPo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 执行状态：已入栈 */
	public static final Short EXEC_STATUS_INIT = 0;
	/** 执行状态：已完成 */
	public static final Short EXEC_STATUS_COMPLETE = 1;
	/** 执行类型：节点正常流转 */
	public static final Short EXEC_TYPE_NORMAL = 0;
	/** 执行类型：加签 */
	public static final Short EXEC_TYPE_ADD_SIGN = 1;

	private String id;
	private String procInstId;
	/** 父流程实例ID */
	private String parentProcInstId;
	/** 引擎流程实例ID */
	private String bpmnInstId;
	private String procDefKey;
	private String nodeId;
	/** 节点类型（NodeType） */
	private String nodeType;
	private String taskId;
	/** 并行分支令牌 */
	private String token;
	/** 执行类型 */
	private Short execType;
	/** 执行状态 */
	private Short status;
	private String createBy;
	private Date createTime;
	/** 来源执行（由执行顺序表得到） */
	private List<BpmExecPo> srcExecList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getParentProcInstId() {
		return parentProcInstId;
	}

	public void setParentProcInstId(String parentProcInstId) {
		this.parentProcInstId = parentProcInstId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Compare with EXEC_TYPE_NORMAL or EXEC_TYPE_ADD_SIGN using equals, not ==, because these are
	 * boxed Short values. == only holds when both come from Short.valueOf's cache of small values,
	 * not for a Short built with new.
	 */
	public Short getExecType() {
		return execType;
	}

	public void setExecType(Short execType) {
		this.execType = execType;
	}

	public Short getStatus() {
		return status;
	}

	/**
	 * Status starts as null, not EXEC_STATUS_INIT, because the field has no initializer, so set it
	 * explicitly when creating an entry.
	 */
	public void setStatus(Short status) {
		this.status = status;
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

	public List<BpmExecPo> getSrcExecList() {
		return srcExecList;
	}

	public void setSrcExecList(List<BpmExecPo> srcExecList) {
		this.srcExecList = srcExecList;
	}
}
