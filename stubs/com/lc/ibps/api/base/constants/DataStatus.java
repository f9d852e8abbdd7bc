/*
 * Stand-in for the platform's data status constants: the status a saved record carries.
 */
package com.lc.ibps.api.base.constants;

/**
 * <pre>
 * 描述：数据状态。
 * </pre>
 */
public enum DataStatus {

	DEFAULT("default");

	private final String value;

	DataStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
