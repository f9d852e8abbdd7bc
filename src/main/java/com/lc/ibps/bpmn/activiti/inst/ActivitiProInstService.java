/*
 * Both start methods follow the same steps: copy the variables and add startUser, swap the
 * engine's authenticated user for the starter, start, then restore the previous user in finally.
 * The plain start uses RuntimeService, while the start at a node runs StartProcessAtCmd through
 * ManagementService. Ending checks first that the instance still runs, and the variable methods
 * pass straight through to RuntimeService.
 */
package com.lc.ibps.bpmn.activiti.inst;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.impl.identity.Authentication;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.activiti.cmd.StartProcessAtCmd;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;

/**
 * <pre>
 * 描述：Activiti 的流程实例服务：启动（从开始节点或指定节点）、挂起、激活、结束，以及执行的变量。
 * 启动时发起人记为引擎的认证用户（引擎历史的发起人），并作为流程变量 startUser 交给引擎。
 * </pre>
 */
@Service
public class ActivitiProInstService implements NatProInstService {

	/** 发起人的流程变量 */
	public static final String VAR_START_USER = "startUser";

	@Resource
	private RuntimeService runtimeService;
	@Resource
	private ManagementService managementService;

	@Override
	public String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUserId) {
		Map<String, Object> vars = startVariables(variables, startUserId);
		// Authentication holds the user per thread. The earlier value is put back in finally, so
		// the caller's identity survives even when the start throws.
		String authenticated = Authentication.getAuthenticatedUserId();
		Authentication.setAuthenticatedUserId(startUserId);
		try {
			return runtimeService.startProcessInstanceById(bpmnDefId, businessKey, vars).getId();
		} finally {
			Authentication.setAuthenticatedUserId(authenticated);
		}
	}

	/**
	 * 从指定节点启动；引擎的一个流程实例只从一个节点开始，因此只接受一个目标节点。
	 */
	@Override
	public String startProcInst(String bpmnDefId, String businessKey, Map<String, Object> variables, String startUserId,
			String[] destinations) {
		// Example: null, an empty array, two names or a single blank name are all rejected. Only
		// an array such as {"task1"} is accepted.
		if (destinations == null || destinations.length != 1 || StringUtil.isBlank(destinations[0])) {
			throw new ActivitiIllegalArgumentException("从指定节点启动流程时须指定一个目标节点！");
		}
		Map<String, Object> vars = startVariables(variables, startUserId);
		String authenticated = Authentication.getAuthenticatedUserId();
		Authentication.setAuthenticatedUserId(startUserId);
		try {
			return managementService.executeCommand(new StartProcessAtCmd(bpmnDefId, businessKey, vars, destinations[0]));
		} finally {
			Authentication.setAuthenticatedUserId(authenticated);
		}
	}

	@Override
	public void suspendProcInstById(String bpmnInstId) {
		runtimeService.suspendProcessInstanceById(bpmnInstId);
	}

	@Override
	public void activateProcInstById(String bpmnInstId) {
		runtimeService.activateProcessInstanceById(bpmnInstId);
	}

	/**
	 * 删除引擎中仍在运行的流程实例（人工结束）；实例已不在运行时不做处理。
	 */
	@Override
	public void endProcInst(String bpmnInstId) {
		// The count check turns ending an unknown or already finished instance into a no-op
		// instead of an engine exception.
		if (StringUtil.isEmpty(bpmnInstId)
				|| runtimeService.createProcessInstanceQuery().processInstanceId(bpmnInstId).count() == 0) {
			return;
		}
		// The manual-end status key is recorded as the delete reason.
		runtimeService.deleteProcessInstance(bpmnInstId, ProcInstStatus.STATUS_MANUAL_END.getKey());
	}

	@Override
	public Object getVariable(String executionId, String name) {
		return runtimeService.getVariable(executionId, name);
	}

	@Override
	public void setVariable(String executionId, String name, Object value) {
		// setVariable may store the value on a parent scope, up to the process instance, while
		// setVariableLocal keeps it on the given execution.
		runtimeService.setVariable(executionId, name, value);
	}

	@Override
	public void setVariableLocal(String executionId, String name, Object value) {
		runtimeService.setVariableLocal(executionId, name, value);
	}

	private Map<String, Object> startVariables(Map<String, Object> variables, String startUserId) {
		Map<String, Object> vars = variables == null ? new HashMap<String, Object>()
				: new HashMap<String, Object>(variables);
		// A startUser already in the caller's map is overwritten. Example: {days=3} with starter
		// emp becomes {days=3, startUser=emp}, and the caller's map is left unchanged.
		vars.put(VAR_START_USER, startUserId);
		return vars;
	}

}
