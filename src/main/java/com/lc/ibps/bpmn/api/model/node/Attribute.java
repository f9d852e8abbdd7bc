/*
 * Immutable name/value pair whose final fields are set only in the constructor.
 */
package com.lc.ibps.bpmn.api.model.node;

/**
 * <pre>
 * 描述：扩展属性（名称、值）
 * </pre>
 */
public class Attribute {

	private final String name;
	private final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
