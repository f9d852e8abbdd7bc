/*
 * Stand-in for the platform's organisation module: a party named by its type and alias.
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;

public class ExtractUserVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String keyStr;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKeyStr() {
		return keyStr;
	}

	public void setKeyStr(String keyStr) {
		this.keyStr = keyStr;
	}
}
