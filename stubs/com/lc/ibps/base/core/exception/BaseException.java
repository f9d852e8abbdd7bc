/*
 * Stand-in for the platform's base exception: the unchecked exception of a failed business
 * rule or operation.
 */
package com.lc.ibps.base.core.exception;

/**
 * <pre>
 * 描述：业务异常基类。
 * </pre>
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
