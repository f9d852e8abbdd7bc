/*
 * Approval statuses, each pairing a stored key with a Chinese display name.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：节点（审批）状态，key 存入审批记录，也是对应办理动作的名称。
 * </pre>
 */
public enum NodeStatus {
	PENDING("pending", "待审批"),
	AGREE("agree", "同意"),
	OPPOSE("oppose", "反对"),
	REJECT("reject", "驳回"),
	REJECT_TO_START("rejectToStart", "驳回到发起人"),
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回到上一步"),
	SIGN_PASS("signPass", "会签通过"),
	SIGN_NO_PASS("signNoPass", "会签不通过"),
	MANUAL_END("manualEnd", "人工终止");

	private final String key;
	private final String value;

	NodeStatus(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 按 key 取状态，没有时返回 null。
	 */
	public static NodeStatus fromKey(String key) {
		// Case-sensitive linear scan: "agree" gives AGREE, but "Agree" or a null key gives null,
		// since equals(null) is false.
		for (NodeStatus status : values()) {
			if (status.key.equals(key)) {
				return status;
			}
		}
		return null;
	}
}
