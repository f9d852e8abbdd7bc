/*
 * Stand-in for the platform's web context: the current user and access token of a call, kept
 * per thread. The web layer (here the example and the tests) sets them. A token seen together
 * with a user stays paired with it, so a thread that only gets the token (a batch worker) finds
 * the same user.
 */
package com.lc.ibps.base.web.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lc.ibps.api.base.model.User;

/**
 * <pre>
 * 描述：当前调用的用户与访问令牌（按线程）。
 * </pre>
 */
public class ContextUtil {

	private static final ThreadLocal<User> CURRENT_USER = new ThreadLocal<User>();
	private static final ThreadLocal<String> CURRENT_TOKEN = new ThreadLocal<String>();
	private static final Map<String, User> USERS_BY_TOKEN = new ConcurrentHashMap<String, User>();

	/**
	 * 设置当前线程的用户；null 清除。
	 */
	public static void setCurrentUser(User user) {
		if (user == null) {
			CURRENT_USER.remove();
			return;
		}
		CURRENT_USER.set(user);
		pair(CURRENT_TOKEN.get(), user);
	}

	/**
	 * 当前线程的用户；线程只有令牌时取与令牌配对的用户。
	 */
	public static User getCurrentUser() {
		User user = CURRENT_USER.get();
		if (user != null) {
			return user;
		}
		String token = CURRENT_TOKEN.get();
		return token == null ? null : USERS_BY_TOKEN.get(token);
	}

	public static String getCurrentUserId() {
		User user = getCurrentUser();
		return user == null ? null : user.getUserId();
	}

	public static String getCurrentUserFullName() {
		User user = getCurrentUser();
		return user == null ? null : user.getFullname();
	}

	public static String getCurrentAccessToken() {
		return CURRENT_TOKEN.get();
	}

	/**
	 * 设置当前线程的访问令牌；null 清除。
	 */
	public static void setCurrentAccessToken(String token) {
		if (token == null) {
			CURRENT_TOKEN.remove();
			return;
		}
		CURRENT_TOKEN.set(token);
		pair(token, CURRENT_USER.get());
	}

	private static void pair(String token, User user) {
		if (token != null && user != null) {
			USERS_BY_TOKEN.put(token, user);
		}
	}

	/**
	 * 清除当前线程的用户与令牌。
	 */
	public static void cleanAll() {
		CURRENT_USER.remove();
		CURRENT_TOKEN.remove();
	}
}
