/*
 * Unchecked exception for a task locked by another user, so callers need not declare it.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * <pre>
 * 描述：任务已被他人锁定时抛出。
 * </pre>
 */
public class LockedTaskException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LockedTaskException(String message) {
		super(message);
	}
}
