/*
 * Handles each new task that belongs to a process instance. It finds the command running for that
 * instance, works out the assignees and their agents, and creates the module task with
 * BpmTask.createAndAssignUser and a pending approval. For a sign instance it also writes the task
 * id into the sign row that matches the round's batch and the instance's loopCounter.
 * getNodeIdentities is static and package-visible so SignNodeListener can apply the same person
 * rules when it builds a round.
 */
package com.lc.ibps.bpmn.activiti.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.impl.persistence.entity.TaskEntity;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.activiti.task.ActivitiDelegateTask;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.identity.IUserPluginQueryHelper;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.helper.BpmAgentValidator;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

/**
 * <pre>
 * 描述：引擎创建任务后（TASK_CREATED）生成流程任务并分配执行人（BpmTask.createAndAssignUser，
 * 同时压入执行堆栈）。执行人依次取：
 * 1.多实例（会签）任务：实例的执行变量 assignee；
 * 2.当前命令为节点指定的人员：运行期变量 bpm_node_users_，其次 getBpmIdentities()，均按节点ID取；
 * 3.节点的人员分配插件按规则计算的人员。
 * 执行人中有有效委托的，其代理人按被代理人分组交给任务。当前用户为本次命令的办理人。
 * 任务另有一条待审批记录（BpmApprove，状态 pending）。
 * 会签实例的任务记入本轮会签数据（SignNodeListener 建立，按批次和 loopCounter 定位）。
 * 不属于流程实例的独立任务不处理。
 * </pre>
 */
public class TaskCreateListener implements ActivitiEventListener {

	private static final String VAR_INST_ID = "instanceId_";
	private static final String VAR_DEF_ID = "processDefId_";
	private static final String VAR_DEF_KEY = "flowKey_";
	/**
	 * This must equal the elementVariable that ActivitiDefTransform sets on sign nodes.
	 */
	private static final String VAR_SIGN_ASSIGNEE = "assignee";
	private static final String VAR_LOOP_COUNTER = "loopCounter";
	private static final String NODE_USERS = "bpm_node_users_";

	@Override
	public void onEvent(ActivitiEvent event) {
		TaskEntity task = (TaskEntity) ((ActivitiEntityEvent) event).getEntity();
		if (task.getExecutionId() == null) {
			return;
		}
		ActivitiDelegateTask delegateTask = new ActivitiDelegateTask(task);
		// cmd can be null. The current user is then passed as null, and only the stored transit
		// variables or the plugins can supply people.
		ActionCmd cmd = BpmnContextUtil.getActionCmd((String) delegateTask.getVariable(VAR_INST_ID));

		List<BpmIdentity> identities = getIdentities(task, delegateTask, cmd);
		Map<String, List<BpmIdentity>> agents = getAgents(identities, (String) delegateTask.getVariable(VAR_DEF_KEY),
				delegateTask.getVariables());

		BpmTask bpmTask = AppUtil.getBean(BpmTaskRepository.class).newInstance();
		bpmTask.createAndAssignUser(delegateTask, identities, cmd == null ? null : cmd.getCurUser(), agents);
		createPendingApproval(bpmTask.getData(), cmd);

		// getVariable searches up to the scope where SignNodeListener stored the batch, while
		// loopCounter is local to the instance. Example: the third instance has index 2 and fills
		// the row with index 2. Tasks that are not sign tasks have no batch and skip this.
		String batch = (String) task.getExecution().getVariable(SignNodeListener.VAR_SIGN_BATCH + task.getTaskDefinitionKey());
		Integer index = (Integer) task.getExecution().getVariableLocal(VAR_LOOP_COUNTER);
		if (batch != null && index != null) {
			AppUtil.getBean(BpmTaskSignRepository.class).newInstance().setSequentialTaskId(batch, index, task.getId());
		}
	}

	/**
	 * 新任务的待审批记录（状态 pending，有审批资格的人为任务的执行人），办理时由动作更新。
	 */
	private void createPendingApproval(BpmTaskPo bpmTask, ActionCmd cmd) {
		// The processInstance transit variable may be missing, and then the approval is built with
		// a null instance.
		IBpmProcInst instance = cmd == null ? null : cmd.<IBpmProcInst>getTransitVars("processInstance");
		BpmApprovePo approve = BpmApprovalUtil.buildTaskBpmApproval(bpmTask, instance);
		approve.setStatus(NodeStatus.PENDING.getKey());
		AppUtil.getBean(BpmApproveRepository.class).newInstance(approve).create();
	}

	@Override
	public boolean isFailOnException() {
		return true;
	}

	private List<BpmIdentity> getIdentities(TaskEntity task, ActivitiDelegateTask delegateTask, ActionCmd cmd) {
		// The element variable is local to each instance's execution. A value that is not a
		// BpmIdentity falls through to the node rules.
		Object signAssignee = task.getExecution().getVariableLocal(VAR_SIGN_ASSIGNEE);
		if (signAssignee instanceof BpmIdentity) {
			return new ArrayList<BpmIdentity>(Collections.singletonList((BpmIdentity) signAssignee));
		}

		return getNodeIdentities((String) delegateTask.getVariable(VAR_DEF_ID), delegateTask.getTaskDefinitionKey(),
				delegateTask.getVariables(), cmd);
	}

	/**
	 * 节点的执行人：当前命令为节点指定的人员，否则按节点的人员分配插件计算（会签节点的人员也由此取）。
	 */
	static List<BpmIdentity> getNodeIdentities(String defId, String nodeId, Map<String, Object> variables, ActionCmd cmd) {
		if (cmd != null) {
			// bpm_node_users_ wins over getBpmIdentities, and a missing or empty list counts as no
			// choice. Example: a transit map {task2=[u1]} makes u1 the only assignee of task2
			// whatever the plugins say.
			List<BpmIdentity> named = getNodeUsers(cmd.<Map<String, List<BpmIdentity>>>getTransitVars(NODE_USERS), nodeId);
			if (BeanUtils.isEmpty(named)) {
				named = getNodeUsers(cmd.getBpmIdentities(), nodeId);
			}
			if (BeanUtils.isNotEmpty(named)) {
				return new ArrayList<BpmIdentity>(named);
			}
		}

		// A node missing from the definition gives an empty list, so the task is created with no
		// assignee.
		IBpmNodeDefine node = AppUtil.getBean(IBpmDefineReader.class).getNode(defId, nodeId);
		if (node == null) {
			return new ArrayList<BpmIdentity>();
		}
		// The plugins get their own copy of the variables in insertion order.
		return AppUtil.getBean(IUserPluginQueryHelper.class).query(node.getBpmPluginContextList(),
				new LinkedHashMap<String, Object>(variables));
	}

	private static List<BpmIdentity> getNodeUsers(Map<String, List<BpmIdentity>> nodeUsers, String nodeId) {
		return nodeUsers == null ? null : nodeUsers.get(nodeId);
	}

	/**
	 * 执行人的代理人：有效的委托（时间范围内，条件委托只取条件成立的代理人），按被代理人ID分组。
	 */
	private Map<String, List<BpmIdentity>> getAgents(List<BpmIdentity> identities, String procDefKey,
			Map<String, Object> variables) {
		Map<String, List<BpmIdentity>> agentMap = new LinkedHashMap<String, List<BpmIdentity>>();
		// An empty assignee list returns an empty map without looking up any delegation.
		if (BeanUtils.isEmpty(identities)) {
			return agentMap;
		}
		List<Map<String, String>> users = AppUtil.getBean(BpmIdentityExtractService.class).extractUser(identities);
		// Delegations are found by process key for the extracted users, then filtered by
		// validateAgent using the variables.
		List<BpmAgentPo> agentList = BpmAgentValidator.validateAgent(BpmAgentValidator.findAgents(procDefKey, users),
				variables);
		for (BpmAgentPo agent : agentList) {
			List<String> agenterIds = new ArrayList<String>();
			if (BpmAgentPo.AGENT_TYPE_CONDITION.equals(agent.getAgentType())) {
				for (BpmAgentConditionPo condition : agent.getBpmAgentConditionPoList()) {
					agenterIds.add(condition.getAgenterId());
				}
			} else {
				agenterIds.add(agent.getAgenterId());
			}
			// Several delegations from the same delegator merge into one list, and containsId
			// drops an agent already listed. Example: two delegations from u1, each to a, give
			// u1=[a].
			List<BpmIdentity> agents = agentMap.computeIfAbsent(agent.getDelegatorId(), k -> new ArrayList<BpmIdentity>());
			for (String agenterId : agenterIds) {
				if (!containsId(agents, agenterId)) {
					agents.add(DefaultBpmIdentity.getIdentityByUserId(agenterId));
				}
			}
		}
		return agentMap;
	}

	private boolean containsId(List<BpmIdentity> identities, String id) {
		for (BpmIdentity identity : identities) {
			if (identity.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

}
