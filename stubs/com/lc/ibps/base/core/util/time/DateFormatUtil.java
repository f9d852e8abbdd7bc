/*
 * Stand-in for the platform's date format utility: dates as yyyy-MM-dd text (hutool formats).
 */
package com.lc.ibps.base.core.util.time;

import java.util.Date;

/**
 * <pre>
 * 描述：日期格式化工具。
 * </pre>
 */
public class DateFormatUtil {

	/**
	 * 今天，格式 yyyy-MM-dd。
	 */
	public static String getCurrentDate() {
		return cn.hutool.core.date.DateUtil.today();
	}

	/**
	 * 日期的 yyyy-MM-dd 文本；null 得 null。
	 */
	public static String formatDate(Date date) {
		return cn.hutool.core.date.DateUtil.formatDate(date);
	}
}
