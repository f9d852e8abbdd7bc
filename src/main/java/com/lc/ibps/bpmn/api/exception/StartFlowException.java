/*
 * Runtime exception built from a message string alone, with no extra fields or cause.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * <pre>
 * 描述：流程无法启动时抛出。
 * </pre>
 */
public class StartFlowException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public StartFlowException(String message) {
		super(message);
	}
}
