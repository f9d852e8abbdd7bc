/*
 * Evaluates a JSON condition against process variables. The text is read as one rule object or as
 * an array of rules. check returns true only when every rule holds, so an empty array passes. Each
 * rule compares the variable named by key with value using op: as decimals when both sides parse,
 * otherwise as trimmed strings.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.identity.IConditionCheck;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：变量条件判断。条件 JSON 为一个比较 {"key":"days","op":">","value":"3"} 或其数组（须全部成立）。
 * op 取 =、==、!=、>、>=、<、<=；两边都是数字时按数值比较，否则按文本比较；变量或值为空时只有相等、不等成立与否可判。
 * </pre>
 */
@Service
public class BpmConditionCheck implements IConditionCheck {

	private static final Logger LOGGER = LoggerFactory.getLogger(BpmConditionCheck.class);

	@Override
	public boolean check(String condition, String nodeId, Map<String, Object> variables) {
		for (Map<String, Object> rule : getRules(condition)) {
			if (!holds(rule, variables)) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<Map<String, Object>> getRules(String condition) {
		if (JacksonUtil.isJsonArray(condition)) {
			return (List) JacksonUtil.getDTOList(condition, Map.class);
		}
		return Collections.singletonList(JacksonUtil.toMap(condition));
	}

	private boolean holds(Map<String, Object> rule, Map<String, Object> variables) {
		Object key = rule.get("key");
		// A missing op becomes the text "null", which matches no case below, so the rule fails
		// with a warning.
		String op = String.valueOf(rule.get("op")).trim();
		if (key == null) {
			LOGGER.warn("条件缺少变量名：{}", rule);
			return false;
		}
		Object actual = variables == null ? null : variables.get(key.toString());
		Object expected = rule.get("value");
		// When either side is null, only = and != are decided, by whether both sides are null.
		// Every ordering operator returns false here; for example, a missing variable with >
		// fails.
		if (actual == null || expected == null) {
			boolean same = actual == expected;
			if ("=".equals(op) || "==".equals(op)) {
				return same;
			}
			return "!=".equals(op) && !same;
		}
		// Example: days="3.0" against "3" parses both sides, so = holds; "abc" against "3" falls
		// back to string order.
		int cmp = compare(actual.toString().trim(), expected.toString().trim());
		switch (op) {
		case "=":
		case "==":
			return cmp == 0;
		case "!=":
			return cmp != 0;
		case ">":
			return cmp > 0;
		case ">=":
			return cmp >= 0;
		case "<":
			return cmp < 0;
		case "<=":
			return cmp <= 0;
		default:
			LOGGER.warn("不支持的条件运算符：{}", op);
			return false;
		}
	}

	private int compare(String actual, String expected) {
		BigDecimal a = toNumber(actual);
		BigDecimal b = toNumber(expected);
		if (a != null && b != null) {
			return a.compareTo(b);
		}
		// String order is lexicographic: "b" > "a", and "10x" < "9".
		return actual.compareTo(expected);
	}

	private BigDecimal toNumber(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
