/*
 * Stand-in for the platform's current-context bean: the user of the running call, as the web
 * context holds it for the thread.
 */
package com.lc.ibps.api.base.context;

import org.springframework.stereotype.Component;

import com.lc.ibps.base.web.context.ContextUtil;

/**
 * <pre>
 * 描述：当前调用的上下文。
 * </pre>
 */
@Component
public class CurrentContext {

	public String getCurrentUserId() {
		return ContextUtil.getCurrentUserId();
	}
}
