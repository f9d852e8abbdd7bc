/*
 * Stand-in for the platform's json-lib utility: empty checks over json-lib values.
 */
package com.lc.ibps.base.core.util.json;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import net.sf.json.JSON;
import net.sf.json.JSONNull;

/**
 * <pre>
 * 描述：json-lib 的 JSON 工具。
 * </pre>
 */
public class JsonUtil {

	/**
	 * null、JSON null、空 JSON 对象或数组、空集合、空白字符串为空。
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null || obj instanceof JSONNull) {
			return true;
		}
		if (obj instanceof JSON) {
			return ((JSON) obj).isEmpty();
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof CharSequence) {
			return StringUtils.isBlank((CharSequence) obj);
		}
		return false;
	}
}
