/*
 * Stand-in for the platform's business-object module: business data in JSON, with the code and
 * version of its definition.
 */
package com.lc.ibps.base.bo.persistence.vo;

import java.io.Serializable;

public class DataObjectVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final Integer version;
	private final String data;

	public DataObjectVo(String code, Integer version, String data) {
		this.code = code;
		this.version = version;
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public Integer getVersion() {
		return version;
	}

	public String getData() {
		return data;
	}
}
