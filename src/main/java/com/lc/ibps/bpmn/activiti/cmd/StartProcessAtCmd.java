/*
 * The order of checks is chosen so that a suspended definition or an unknown node throws before
 * createProcessInstance, leaving no instance behind. The variables passed in already carry
 * startUser, added by ActivitiProInstService, which runs this command.
 */
package com.lc.ibps.bpmn.activiti.cmd;

import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.deploy.DeploymentManager;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

/**
 * <pre>
 * 描述：从指定节点启动流程实例。
 * 流程实例在开始节点创建（引擎历史记下实例的开始），设置流程变量后不执行开始节点，
 * 而由开始节点沿临时连线（JumpTransition）跳到目标节点执行；目标在子流程中时逐层进入其子流程。
 * 返回引擎的流程实例ID。
 * </pre>
 */
public class StartProcessAtCmd implements Command<String> {

	private final String bpmnDefId;
	private final String businessKey;
	private final Map<String, Object> variables;
	private final String destination;

	public StartProcessAtCmd(String bpmnDefId, String businessKey, Map<String, Object> variables, String destination) {
		this.bpmnDefId = bpmnDefId;
		this.businessKey = businessKey;
		this.variables = variables;
		this.destination = destination;
	}

	@Override
	public String execute(CommandContext commandContext) {
		DeploymentManager deploymentManager = commandContext.getProcessEngineConfiguration().getDeploymentManager();
		ProcessDefinitionEntity processDefinition = deploymentManager.findDeployedProcessDefinitionById(bpmnDefId);
		if (deploymentManager.isProcessDefinitionSuspended(processDefinition.getId())) {
			throw new ActivitiException("流程定义【" + processDefinition.getId() + "】已挂起，不能启动！");
		}
		ActivityImpl target = processDefinition.findActivity(destination);
		if (target == null) {
			throw new ActivitiObjectNotFoundException(
					"流程定义【" + processDefinition.getId() + "】中没有节点【" + destination + "】！", ActivityImpl.class);
		}
		// A new instance sits on the definition's initial activity, and the jump below uses that
		// activity as its source.
		ExecutionEntity processInstance = processDefinition.createProcessInstance(businessKey);
		if (variables != null) {
			// Variables are set before the jump, so listeners and assignment at the target node
			// can already read them.
			processInstance.setVariables(variables);
		}
		processInstance.take(new JumpTransition(processInstance.getActivity(), target));
		// The id of the root execution is the process instance id.
		return processInstance.getId();
	}

}
