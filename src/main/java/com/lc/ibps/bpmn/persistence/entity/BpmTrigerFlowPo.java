/*
 * Serializable setting that starts another process when an action is taken at a node of a process
 * definition. It records the source definition and node, the action and its name, the key and
 * display name of the process to start, and the parameter mappings. It has accessors only.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：触发流程
 * </pre>
 */
public class BpmTrigerFlowPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * defId and nodeId identify where the action sits, not the process being started, which is
	 * named by trigerFlowKey.
	 */
	private String defId;
	private String nodeId;
	/** 触发的按钮（动作） */
	private String action;
	private String actionName;
	/** 被触发流程的KEY */
	private String trigerFlowKey;
	/** 被触发流程的名称（显示用） */
	private String trigerFlowName;
	/** 参数映射 */
	private List<BpmTrigerParamPo> bpmTrigerParamPoList;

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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getTrigerFlowKey() {
		return trigerFlowKey;
	}

	public void setTrigerFlowKey(String trigerFlowKey) {
		this.trigerFlowKey = trigerFlowKey;
	}

	public String getTrigerFlowName() {
		return trigerFlowName;
	}

	public void setTrigerFlowName(String trigerFlowName) {
		this.trigerFlowName = trigerFlowName;
	}

	public List<BpmTrigerParamPo> getBpmTrigerParamPoList() {
		return bpmTrigerParamPoList;
	}

	/**
	 * The list is stored by reference and may be null. Each mapping's trigerFlowId is expected to
	 * equal this id.
	 */
	public void setBpmTrigerParamPoList(List<BpmTrigerParamPo> bpmTrigerParamPoList) {
		this.bpmTrigerParamPoList = bpmTrigerParamPoList;
	}
}
