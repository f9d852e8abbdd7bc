/*
 * Stand-in for the platform's map utility: typed reads of map values (hutool does the
 * conversion).
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * <pre>
 * 描述：Map 工具。
 * </pre>
 */
public class MapUtil {

	/**
	 * 键的值转为字符串；没有该键时为 null。
	 */
	public static String getString(Map<?, ?> map, Object key) {
		return cn.hutool.core.map.MapUtil.getStr(map, key);
	}
}
