package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：任务办理的动作类型，key 为动作（按钮）编码。
 * </pre>
 */
public enum ActionType {
	/** 审批 */
	APPROVE("approve"),
	/** 撤回 */
	REVOKE("revoke"),
	/** 终止流程 */
	END_PROCESS("endProcess"),
	/** 自定义按钮 */
	CUSTOM("custom");

	private final String key;

	ActionType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
