/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * <pre>
 * 描述：任务节点计算不到执行人时抛出。
 * </pre>
 */
public class NoTaskUserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoTaskUserException(String message) {
		super(message);
	}
}
