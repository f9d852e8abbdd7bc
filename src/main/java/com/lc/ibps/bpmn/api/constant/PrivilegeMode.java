/*
 * Sign privileges; the single constant's key, allowAddSign, is one entry in the comma-separated
 * privilege field.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：会签特权，key 存入会签数据的特权字段（多个以逗号分隔）。
 * </pre>
 */
public enum PrivilegeMode {
	/** 允许补签 */
	ALLOW_ADD_SIGN("allowAddSign");

	private final String key;

	PrivilegeMode(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
