/*
 * Holds one form permission entry of a process definition. rightsType and nodeId scope it either
 * to the whole flow or to a single node, and the permission itself is stored as JSON text.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：流程表单权限
 * </pre>
 */
public class BpmFormRightsPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procDefId;
	private String nodeId;
	/** 权限类型：flow（全局）或节点 */
	private String rightsType;
	/** 权限（JSON） */
	private String permission;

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

	public String getRightsType() {
		return rightsType;
	}

	public void setRightsType(String rightsType) {
		this.rightsType = rightsType;
	}

	public String getPermission() {
		return permission;
	}

	/**
	 * Stored as given; nothing here checks that the text is valid JSON.
	 */
	public void setPermission(String permission) {
		this.permission = permission;
	}
}
