/*
 * Engine-neutral view of a user task: its identifiers, due date, priority and suspension state,
 * plus its variables, read one at a time or as a map.
 */
package com.lc.ibps.bpmn.api.model.delegate;

import java.util.Date;
import java.util.Map;

/**
 * <pre>
 * 描述：引擎任务（由引擎的任务适配而来）
 * </pre>
 */
public interface BpmDelegateTask {

	/** 引擎任务ID */
	String getId();

	String getName();

	/** 节点ID */
	String getTaskDefinitionKey();

	/** 引擎流程定义ID */
	String getBpmnDefId();

	/** 引擎流程实例ID */
	String getProcessInstanceId();

	String getExecutionId();

	Date getDueDate();

	int getPriority();

	/** 挂起状态：1 正常，2 挂起 */
	int getSuspensionState();

	Object getVariable(String name);

	Map<String, Object> getVariables();

}
