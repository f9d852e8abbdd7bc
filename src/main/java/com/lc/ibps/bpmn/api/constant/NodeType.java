/*
 * Node types keyed by BPMN element names, plus the module's own names for sign tasks and
 * embedded-subprocess gateways.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：节点类型，key 为 BPMN 元素名（会签与子流程网关为模块自己的类型名）。
 * </pre>
 */
public enum NodeType {
	START("startEvent"),
	END("endEvent"),
	USERTASK("userTask"),
	/** 会签任务 */
	SIGNTASK("signTask"),
	SCRIPTTASK("scriptTask"),
	SERVICETASK("serviceTask"),
	SUBPROCESS("subProcess"),
	CALLACTIVITY("callActivity"),
	EXCLUSIVEGATEWAY("exclusiveGateway"),
	PARALLELGATEWAY("parallelGateway"),
	INCLUSIVEGATEWAY("inclusiveGateway"),
	/** 内嵌子流程开始网关 */
	SUBSTARTGATEWAY("subStartGateway"),
	/** 内嵌子流程结束网关 */
	SUBENDGATEWAY("subEndGateway"),
	/** 多实例内嵌子流程开始网关 */
	SUBMULTISTARTGATEWAY("subMultiStartGateway");

	private final String key;

	NodeType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * 按 key（不区分大小写）取节点类型，没有时返回 null。
	 */
	public static NodeType get(String key) {
		// Unlike NodeStatus.fromKey, this ignores case, so "USERTASK" and "usertask" both give
		// USERTASK; an unknown or null key gives null.
		for (NodeType type : values()) {
			if (type.key.equalsIgnoreCase(key)) {
				return type;
			}
		}
		return null;
	}
}
