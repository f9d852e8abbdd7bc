/*
 * Stand-in for the platform's JSON utility on Jackson: JSON text to beans, lists and maps, and
 * beans to JSON text.
 */
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * <pre>
 * 描述：Jackson 的 JSON 工具。
 * </pre>
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private static final TypeReference<LinkedHashMap<String, Object>> MAP_TYPE = new TypeReference<LinkedHashMap<String, Object>>() {
	};

	private static JsonNode readTree(String json) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return MAPPER.readTree(json);
		} catch (JsonProcessingException e) {
			return null;
		}
	}

	/**
	 * 是否为 JSON 对象或数组的文本。
	 */
	public static boolean isJson(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isContainerNode();
	}

	public static boolean isJsonArray(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isArray();
	}

	public static <T> T getDTO(String json, Class<T> clazz) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}

	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		if (StringUtils.isBlank(json)) {
			return new ArrayList<T>();
		}
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}

	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}

	/**
	 * JSON 对象文本转 Map（嵌套对象为 Map，数组为 List）；空文本得空 Map。
	 */
	public static Map<String, Object> toMap(String json) {
		if (StringUtils.isBlank(json)) {
			return new LinkedHashMap<String, Object>();
		}
		try {
			return MAPPER.readValue(json, MAP_TYPE);
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}

	/**
	 * 同 toMap，且值中本身是 JSON 对象或数组文本的字符串也逐层转成 Map 或 List。
	 */
	public static Map<String, Object> toMapRecursion(String json) {
		Map<String, Object> map = toMap(json);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			entry.setValue(expand(entry.getValue()));
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Object expand(Object value) {
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.startsWith("{") && isJson(text)) {
				return toMapRecursion(text);
			}
			if (text.startsWith("[") && isJsonArray(text)) {
				return expand(getDTOList(text, Object.class));
			}
			return value;
		}
		if (value instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) value;
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				entry.setValue(expand(entry.getValue()));
			}
			return map;
		}
		if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, expand(list.get(i)));
			}
			return list;
		}
		return value;
	}
}
