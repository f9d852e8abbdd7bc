/*
 * Stand-in for the form module's bean utility: the empty check, as the platform's core bean
 * utility does it.
 */
package com.lc.ibps.api.form.sql.util;

/**
 * <pre>
 * 描述：表单模块的 bean 工具。
 * </pre>
 */
public class BeanUtils {

	public static boolean isEmpty(Object o) {
		return com.lc.ibps.base.core.util.BeanUtils.isEmpty(o);
	}
}
