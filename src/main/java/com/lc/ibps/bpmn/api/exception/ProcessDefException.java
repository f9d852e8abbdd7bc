/*
 * Unchecked exception holding a message only, so throwing methods need no throws clause.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * <pre>
 * 描述：流程定义的状态不允许所做的操作时抛出。
 * </pre>
 */
public class ProcessDefException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ProcessDefException(String message) {
		super(message);
	}
}
