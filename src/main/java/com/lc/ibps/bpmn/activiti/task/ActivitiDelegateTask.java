/*
 * Takes a snapshot of an engine task when it is built: the constructor copies each property and
 * the visible variables into final fields, and the getters only return those copies. Later engine
 * changes to the task are therefore not seen, and the object stays readable after the engine
 * command that supplied the task has ended.
 */
package com.lc.ibps.bpmn.activiti.task;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.impl.persistence.entity.SuspensionState;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * <pre>
 * 描述：引擎任务适配为 BpmDelegateTask。
 * 在引擎命令（或引擎事件）中创建，创建时取下任务的属性和可见的流程变量，之后在命令外也可读取。
 * </pre>
 */
public class ActivitiDelegateTask implements BpmDelegateTask {

	private final String id;
	private final String name;
	private final String taskDefinitionKey;
	private final String bpmnDefId;
	private final String processInstanceId;
	private final String executionId;
	private final Date dueDate;
	private final int priority;
	/**
	 * Holds the engine's SUSPENDED state code if the task was suspended when copied, otherwise the
	 * ACTIVE code.
	 */
	private final int suspensionState;
	private final Map<String, Object> variables;

	public ActivitiDelegateTask(DelegateTask task) {
		this.id = task.getId();
		this.name = task.getName();
		this.taskDefinitionKey = task.getTaskDefinitionKey();
		this.bpmnDefId = task.getProcessDefinitionId();
		this.processInstanceId = task.getProcessInstanceId();
		this.executionId = task.getExecutionId();
		this.dueDate = task.getDueDate();
		this.priority = task.getPriority();
		this.suspensionState = task.isSuspended() ? SuspensionState.SUSPENDED.getStateCode()
				: SuspensionState.ACTIVE.getStateCode();
		// The variables are copied into a new map here, so getVariable and getVariables keep
		// working once the command that supplied the task has finished.
		this.variables = new HashMap<String, Object>(task.getVariables());
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTaskDefinitionKey() {
		return taskDefinitionKey;
	}

	@Override
	public String getBpmnDefId() {
		return bpmnDefId;
	}

	@Override
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	@Override
	public String getExecutionId() {
		return executionId;
	}

	@Override
	public Date getDueDate() {
		return dueDate;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public int getSuspensionState() {
		return suspensionState;
	}

	@Override
	public Object getVariable(String name) {
		return variables.get(name);
	}

	/**
	 * Returns the internal map itself rather than a copy, so a caller that changes it also changes
	 * what getVariable returns afterwards.
	 */
	@Override
	public Map<String, Object> getVariables() {
		return variables;
	}

}
