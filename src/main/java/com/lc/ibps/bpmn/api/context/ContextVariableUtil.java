/*
 * Singleton holding per-thread variables in two levels, first by engine instance id and then by
 * name. BpmnContextUtil.cleanAll clears them along with the rest of the thread's context.
 */
package com.lc.ibps.bpmn.api.context;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 描述：当前线程中按引擎流程实例ID保存的上下文变量，在一次调用的各步骤之间传递数据
 * （如会签撤回的人员 signRevokeTaskUser_节点ID）。
 * </pre>
 */
public enum ContextVariableUtil {
	INSTANCE;

	private final ThreadLocal<Map<String, Map<String, Object>>> variables = ThreadLocal.withInitial(HashMap::new);

	public Object getVariable(String bpmnInstId, String name) {
		Map<String, Object> vars = variables.get().get(bpmnInstId);
		// Returns null both when the instance has no map and when the name is absent.
		return vars == null ? null : vars.get(name);
	}

	public void setVariable(String bpmnInstId, String name, Object value) {
		// Creates the instance's map on its first write.
		variables.get().computeIfAbsent(bpmnInstId, k -> new HashMap<String, Object>()).put(name, value);
	}

	public void cleanAll() {
		variables.remove();
	}
}
