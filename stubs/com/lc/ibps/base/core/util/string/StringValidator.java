/*
 * Stand-in for the platform's string validator: checks on id-like strings.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 描述：字符串校验。
 * </pre>
 */
public class StringValidator {

	/**
	 * 空白或 "0"（表示没有上级的 id）。
	 */
	public static boolean isZeroEmpty(String str) {
		return StringUtils.isBlank(str) || "0".equals(str.trim());
	}
}
