/*
 * Stand-in for the platform's cloud API result: the outcome of a call to another module's
 * service, with its data on success and the cause on failure.
 */
package com.lc.ibps.cloud.entity;

import java.io.Serializable;

public class APIResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T data;
	private String cause;

	public APIResult() {
	}

	public APIResult(T data) {
		this.data = data;
	}

	public static <T> APIResult<T> failed(String cause) {
		APIResult<T> result = new APIResult<T>();
		result.cause = cause;
		return result;
	}

	public boolean isSuccess() {
		return cause == null;
	}

	public boolean isFailed() {
		return !isSuccess();
	}

	public T getData() {
		return data;
	}

	public String getCause() {
		return cause;
	}
}
