/*
 * Jump modes; only COMMON, keyed common, is defined, meaning normal flow along the diagram.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：流程跳转方式。
 * </pre>
 */
public enum JumpType {
	/** 按流程图正常流转 */
	COMMON("common");

	private final String key;

	JumpType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
