package com.lc.ibps.bpmn.api.identity;

import java.util.Map;

/**
 * <pre>
 * 描述：判断条件（JSON）是否满足。
 * </pre>
 */
public interface IConditionCheck {

	/**
	 * @param condition 条件 JSON
	 * @param nodeId    条件所属节点ID，可为空
	 * @param variables 用于判断的变量
	 * @return 条件满足时返回 true
	 */
	boolean check(String condition, String nodeId, Map<String, Object> variables);
}
