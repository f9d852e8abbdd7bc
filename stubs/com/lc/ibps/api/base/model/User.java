/*
 * Stand-in for the platform's user model: the account a call runs for, as the module reads it.
 */
package com.lc.ibps.api.base.model;

/**
 * <pre>
 * 描述：用户。
 * </pre>
 */
public interface User {

	String getUserId();

	String getFullname();
}
