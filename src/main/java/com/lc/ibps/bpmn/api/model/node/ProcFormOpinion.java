/*
 * Mutable settings bean for form opinions: a field name, a node list kept as raw JSON text, and a
 * flag that may be null.
 */
package com.lc.ibps.bpmn.api.model.node;

/**
 * <pre>
 * 描述：表单意见的设置（意见字段名、显示的节点）
 * </pre>
 */
public class ProcFormOpinion {

	/** 表单上的意见字段名 */
	private String name;
	/** 显示意见的节点，JSON数组，如 ["Task1","Task2"] */
	private String nodeId;
	/** 是否隐藏流程意见 */
	private Boolean bpmOpinionHide;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public Boolean getBpmOpinionHide() {
		return bpmOpinionHide;
	}

	public void setBpmOpinionHide(Boolean bpmOpinionHide) {
		this.bpmOpinionHide = bpmOpinionHide;
	}

}
