/*
 * Stand-in for the event model of a modified Activiti engine: a sub-process starts or ends.
 * A plain data holder of the sub-process node and the kind of gateway the event stands for.
 */
package org.activiti.engine.impl.entity;

/**
 * <pre>
 * 描述：子流程开始或结束事件的数据。
 * </pre>
 */
public class SubProcessStartOrEndEventModel {

	private String nodeId;
	private String nodeType;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * 事件代表的网关类型（开始或结束网关的节点类型键）。
	 */
	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
}
