/*
 * Serializable record of one countersign vote on a task. It holds the definition, instance and
 * engine instance, the node and task, the person entitled to vote and the person who actually
 * voted, the vote result and time, and the countersign index, batch, privileges and sign result.
 * It contains no voting logic, and its accessors store and return values as given.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：会签投票
 * </pre>
 */
public class BpmTaskSignPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String defId;
	private String instId;
	/** 引擎流程实例ID */
	private String actInstId;
	private String nodeId;
	private String taskId;
	/** 投票人 */
	private String qualifiedId;
	private String voteResult;
	/** 实际投票人 */
	private String voteId;
	private Date voteTime;
	private Date createTime;
	/** 会签序号 */
	private int index;
	/** 会签批次 */
	private String batch;
	/** 特权（PrivilegeMode，逗号分隔） */
	private String privilege;
	/** 会签结果 */
	private String signResult;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getActInstId() {
		return actInstId;
	}

	public void setActInstId(String actInstId) {
		this.actInstId = actInstId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getQualifiedId() {
		return qualifiedId;
	}

	public void setQualifiedId(String qualifiedId) {
		this.qualifiedId = qualifiedId;
	}

	public String getVoteResult() {
		return voteResult;
	}

	public void setVoteResult(String voteResult) {
		this.voteResult = voteResult;
	}

	public String getVoteId() {
		return voteId;
	}

	/**
	 * voteId is kept apart from qualifiedId because the person who casts the vote may differ from
	 * the one entitled to it. Nothing here requires the two to match.
	 */
	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}

	public Date getVoteTime() {
		return voteTime;
	}

	/**
	 * voteTime stays null until a caller sets it.
	 */
	public void setVoteTime(Date voteTime) {
		this.voteTime = voteTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * This is a primitive int, so an unset index reads 0.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getPrivilege() {
		return privilege;
	}

	/**
	 * Privileges are stored as one comma-separated string, and splitting them into PrivilegeMode
	 * values is left to callers.
	 */
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public String getSignResult() {
		return signResult;
	}

	public void setSignResult(String signResult) {
		this.signResult = signResult;
	}
}
