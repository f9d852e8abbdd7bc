/*
 * Stand-in for the platform's party types: the kinds of participants the organisation module
 * keeps (users and the groups they belong to), by their stored keys.
 */
package com.lc.ibps.api.org.constant;

/**
 * <pre>
 * 描述：参与者类型。
 * </pre>
 */
public enum PartyType {

	EMPLOYEE("employee"),
	ORG("org"),
	ROLE("role"),
	POSITION("position"),
	GROUP("group");

	private final String value;

	PartyType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
