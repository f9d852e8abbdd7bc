/*
 * Stand-in for the event model of a modified Activiti engine: all incoming branches of a
 * gateway have arrived (the join is met).
 * A plain data holder of the gateway's node and the flag of the event.
 */
package org.activiti.engine.impl.entity;

/**
 * <pre>
 * 描述：汇聚网关已汇合事件的数据。
 * </pre>
 */
public class GatewayMetJoinEventModel {

	private String nodeId;
	private String nodeType;
	private String flag;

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

	/**
	 * 事件标记，如 ParallelMultiInstanceEnd（并行多实例结束）。
	 */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
