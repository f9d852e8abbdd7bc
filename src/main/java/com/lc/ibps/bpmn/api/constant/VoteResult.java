package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：会签投票结果，key 存入会签数据；投票后结果为办理动作名。
 * </pre>
 */
public enum VoteResult {
	/** 未投票 */
	NO("no");

	private final String key;

	VoteResult(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
