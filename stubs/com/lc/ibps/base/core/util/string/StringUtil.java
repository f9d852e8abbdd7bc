/*
 * Stand-in for the platform's string utility: the checks and splits the module uses, handed on
 * to commons-lang3.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 描述：字符串工具。
 * </pre>
 */
public class StringUtil {

	public static boolean isEmpty(CharSequence cs) {
		return StringUtils.isEmpty(cs);
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return StringUtils.isNotEmpty(cs);
	}

	public static boolean isBlank(CharSequence cs) {
		return StringUtils.isBlank(cs);
	}

	public static boolean isNotBlank(CharSequence cs) {
		return StringUtils.isNotBlank(cs);
	}

	public static boolean isNoneBlank(CharSequence... css) {
		return StringUtils.isNoneBlank(css);
	}

	/**
	 * 按分隔字符拆分，去掉空段。
	 */
	public static String[] split(String str, String separatorChars) {
		return StringUtils.split(str, separatorChars);
	}

	public static String substringAfterLast(String str, String separator) {
		return StringUtils.substringAfterLast(str, separator);
	}
}
