/*
 * Stand-in for the platform's context hand-over to its asynchronous executors: work submitted by a
 * call runs with that call's user and access token, and the worker thread is cleared afterwards.
 */
package com.lc.ibps.base.web.context;

import org.springframework.core.task.TaskDecorator;

import com.lc.ibps.api.base.model.User;

/**
 * <pre>
 * 描述：异步任务沿用提交它的调用的用户与访问令牌。
 * </pre>
 */
public class ContextTaskDecorator implements TaskDecorator {

	@Override
	public Runnable decorate(Runnable runnable) {
		User user = ContextUtil.getCurrentUser();
		String token = ContextUtil.getCurrentAccessToken();
		return () -> {
			ContextUtil.setCurrentAccessToken(token);
			ContextUtil.setCurrentUser(user);
			try {
				runnable.run();
			} finally {
				ContextUtil.cleanAll();
			}
		};
	}
}
