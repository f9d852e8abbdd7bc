/*
 * Unchecked exception for a task that cannot be found for handling.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * <pre>
 * 描述：要办理的任务不存在时抛出。
 * </pre>
 */
public class NoTaskException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoTaskException(String message) {
		super(message);
	}
}
