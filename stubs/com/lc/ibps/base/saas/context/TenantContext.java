/*
 * Stand-in for the platform's tenant context: the tenant token of a call, kept per thread.
 * Without the platform's tenant service the token names the tenant itself; a call without a
 * token has no tenant.
 */
package com.lc.ibps.base.saas.context;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 描述：当前调用的租户（按线程）。
 * </pre>
 */
public class TenantContext {

	private static final ThreadLocal<String> TENANT_TOKEN = new ThreadLocal<String>();

	/**
	 * 设置当前线程的租户令牌；空白时清除。
	 */
	public static void setTenantToken(String token) {
		if (StringUtils.isBlank(token)) {
			TENANT_TOKEN.remove();
		} else {
			TENANT_TOKEN.set(token.trim());
		}
	}

	public static void clearTenantToken() {
		TENANT_TOKEN.remove();
	}

	/**
	 * 当前线程的租户 id；没有令牌时为 null。
	 */
	public static String getCurrentTenantId() {
		return TENANT_TOKEN.get();
	}
}
