/*
 * Stand-in for the platform's result message: the outcome of an operation (success or failure,
 * a message) with named values attached.
 */
package com.lc.ibps.base.core.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * 描述：操作结果。
 * </pre>
 */
public class ResultMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean success;
	private final String message;
	private final Map<String, Object> variables = new LinkedHashMap<String, Object>();

	private ResultMessage(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public static ResultMessage getSuccess(String message) {
		return new ResultMessage(true, message);
	}

	public static ResultMessage getFail(String message) {
		return new ResultMessage(false, message);
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}
}
