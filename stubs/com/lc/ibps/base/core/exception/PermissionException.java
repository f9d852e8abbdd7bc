/*
 * Stand-in for the platform's permission exception: a user may not do the requested action.
 */
package com.lc.ibps.base.core.exception;

/**
 * <pre>
 * 描述：无权限异常。
 * </pre>
 */
public class PermissionException extends BaseException {

	private static final long serialVersionUID = 1L;

	public PermissionException(String message) {
		super(message);
	}
}
