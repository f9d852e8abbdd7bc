/*
 * Holds the variable map passed to user-calculation plugins, and the map is never null after
 * construction.
 */
package com.lc.ibps.bpmn.api.plugin.session;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 描述：人员计算插件的会话，持有计算时的流程变量
 * </pre>
 */
public class BpmUserCalcPluginSession {

	private final Map<String, Object> variables;

	public BpmUserCalcPluginSession(Map<String, Object> variables) {
		// A non-null map is kept by reference, not copied.
		this.variables = variables == null ? new HashMap<String, Object>() : variables;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

}
