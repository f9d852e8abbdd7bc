/*
 * Stand-in for the platform's log utility: carries the slf4j MDC (the log context of a call)
 * from one thread to another.
 */
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * <pre>
 * 描述：日志上下文（slf4j MDC）的取出与设置。
 * </pre>
 */
public class LogUtil {

	/**
	 * 当前线程 MDC 的副本。
	 */
	public static Map<String, String> getMDC() {
		Map<String, String> map = MDC.getCopyOfContextMap();
		return map == null ? new HashMap<String, String>() : map;
	}

	/**
	 * 以给定内容替换当前线程的 MDC；为空时清空。
	 */
	public static void setMDC(Map<String, String> context) {
		if (context == null || context.isEmpty()) {
			MDC.clear();
		} else {
			MDC.setContextMap(context);
		}
	}
}
