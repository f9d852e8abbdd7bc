/*
 * Unchecked exception for a failed node pre- or post-handler, keeping the handler's error as its
 * cause.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * <pre>
 * 描述：节点前置、后置处理器执行失败时抛出。
 * </pre>
 */
public class HandlerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}
