/*
 * Unchecked message-only exception that hands its message to RuntimeException and keeps no state.
 */
package com.lc.ibps.bpmn.api.exception;

/**
 * <pre>
 * 描述：流程实例已挂起、不能办理任务时抛出。
 * </pre>
 */
public class SuspendException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SuspendException(String message) {
		super(message);
	}
}
