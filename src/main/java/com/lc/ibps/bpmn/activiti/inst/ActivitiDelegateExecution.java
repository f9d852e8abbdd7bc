/*
 * Copies the engine execution's ids, current node and variables once, in the constructor. Getters
 * then read only these fields and need no command context. Variables changed on the execution
 * afterwards are not seen, and getVariable returns null for a name that was absent at
 * construction.
 */
package com.lc.ibps.bpmn.activiti.inst;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

/**
 * <pre>
 * 描述：引擎执行适配为 BpmDelegateExecution。
 * 在引擎命令（或引擎事件）中创建，创建时取下执行所在的节点和可见的流程变量。
 * </pre>
 */
public class ActivitiDelegateExecution implements BpmDelegateExecution {

	private final String id;
	private final String processInstanceId;
	private final String bpmnDefId;
	private final String nodeId;
	private final String nodeName;
	private final Map<String, Object> variables;

	public ActivitiDelegateExecution(DelegateExecution execution) {
		this.id = execution.getId();
		this.processInstanceId = execution.getProcessInstanceId();
		this.bpmnDefId = execution.getProcessDefinitionId();
		this.nodeId = execution.getCurrentActivityId();
		this.nodeName = execution.getCurrentActivityName();
		// getVariables merges the variables of the execution and its parent scopes, and the
		// HashMap copy fixes them at this moment.
		this.variables = new HashMap<String, Object>(execution.getVariables());
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	@Override
	public String getBpmnDefId() {
		return bpmnDefId;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	@Override
	public String getNodeName() {
		return nodeName;
	}

	@Override
	public Object getVariable(String name) {
		return variables.get(name);
	}

}
