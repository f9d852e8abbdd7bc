/*
 * Stand-in for the platform's date utility: compares dates given as text (hutool parses them).
 */
package com.lc.ibps.base.core.util.time;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 描述：日期工具。
 * </pre>
 */
public class DateUtil {

	/**
	 * 第一个日期是否早于第二个日期；任一为空时为 false。
	 */
	public static boolean compare(String startTime, String endTime) {
		if (StringUtils.isBlank(startTime) || StringUtils.isBlank(endTime)) {
			return false;
		}
		return cn.hutool.core.date.DateUtil.parse(startTime).isBefore(cn.hutool.core.date.DateUtil.parse(endTime));
	}
}
