/*
 * Stand-in for the platform's business-object module: the formats data is exchanged in.
 */
package com.lc.ibps.base.bo.constants;

public enum DataFormat {

	XML("xml");

	private final String value;

	DataFormat(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
