package com.lc.ibps.bpmn.api.model.delegate;

/**
 * <pre>
 * 描述：引擎执行（由引擎的执行适配而来），用于自动节点
 * </pre>
 */
public interface BpmDelegateExecution {

	/** 引擎执行ID */
	String getId();

	/** 引擎流程实例ID */
	String getProcessInstanceId();

	/** 引擎流程定义ID */
	String getBpmnDefId();

	/** 当前节点ID */
	String getNodeId();

	/** 当前节点名称 */
	String getNodeName();

	Object getVariable(String name);

}
