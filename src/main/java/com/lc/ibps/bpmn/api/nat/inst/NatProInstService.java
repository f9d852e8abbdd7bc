/*
 * Engine-side instance operations. Both start overloads return the engine instance id that
 * suspend, activate and end then take, and the second one also takes destination nodes. Variables
 * are read or written per execution id, either normally or locally.
 */
package com.lc.ibps.bpmn.api.nat.inst;

import java.util.Map;

/**
 * <pre>
 * 描述：流程引擎的流程实例服务
 * </pre>
 */
public interface NatProInstService {

	/**
	 * 启动流程实例
	 *
	 * @return 引擎的流程实例ID
	 */
	String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUserId);

	/**
	 * 启动流程实例并跳转到指定节点
	 *
	 * @return 引擎的流程实例ID
	 */
	String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUserId,
			String[] destinations);

	void suspendProcInstById(String bpmnInstId);

	void activateProcInstById(String bpmnInstId);

	/**
	 * 结束引擎中的流程实例
	 */
	void endProcInst(String bpmnInstId);

	Object getVariable(String executionId, String name);

	void setVariable(String executionId, String name, Object value);

	void setVariableLocal(String executionId, String name, Object value);

}
