/*
 * Serializable reminder definition for a node of a process definition, also exposed as
 * IReminderDef. It names a relative node and holds an optional supervision setting, with accessors
 * only.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.node.IReminderDef;

import java.io.Serializable;

/**
 * <pre>
 * 描述：任务催办定义
 * </pre>
 */
public class BpmTaskReminderPo implements Serializable, IReminderDef {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procDefId;
	private String nodeId;
	/** 相对节点 */
	private String relNodeId;
	/** 督办设置 */
	private BpmTaskSupervisePo supervise;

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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getRelNodeId() {
		return relNodeId;
	}

	public void setRelNodeId(String relNodeId) {
		this.relNodeId = relNodeId;
	}

	public BpmTaskSupervisePo getSupervise() {
		return supervise;
	}

	/**
	 * The setting is stored by reference. Its reminderId is expected to equal this id, but nothing
	 * here links the two.
	 */
	public void setSupervise(BpmTaskSupervisePo supervise) {
		this.supervise = supervise;
	}
}
