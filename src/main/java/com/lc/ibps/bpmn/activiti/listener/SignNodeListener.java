/*
 * Builds the people and the sign rows for one round of a sign node before its instances run. The
 * loopCounter check lets through only the entry of the multi-instance scope, not the start of each
 * instance. People come from TaskCreateListener.getNodeIdentities, so sign nodes and ordinary
 * tasks follow the same rules. The batch variable set here and each row's index are what
 * TaskCreateListener later uses to attach task ids.
 */
package com.lc.ibps.bpmn.activiti.listener;

import java.util.Date;
import java.util.List;

import org.activiti.engine.delegate.event.ActivitiActivityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.VoteResult;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

/**
 * <pre>
 * 描述：引擎进入会签节点（多实例用户任务）开始一轮会签时（ACTIVITY_STARTED，执行上还没有本地的 loopCounter）
 * 按节点的人员（同 TaskCreateListener）建立多实例集合 signUsers_节点ID，并为每个人建立本轮的会签数据
 * （序号为 loopCounter，批次为本轮的多实例执行ID，放在其本地变量 signBatch_节点ID 中）。
 * </pre>
 */
public class SignNodeListener implements ActivitiEventListener {

	/**
	 * The full variable name is this prefix plus the node id, and TaskCreateListener reads it
	 * under the same name.
	 */
	static final String VAR_SIGN_BATCH = "signBatch_";

	@Override
	public void onEvent(ActivitiEvent event) {
		ExecutionEntity execution = Context.getCommandContext().getExecutionEntityManager()
				.findExecutionById(event.getExecutionId());
		if (!NodeType.USERTASK.getKey().equals(((ActivitiActivityEvent) event).getActivityType())
				|| !(execution.getActivity().getActivityBehavior() instanceof MultiInstanceActivityBehavior)
				|| execution.getVariableLocal("loopCounter") != null) {
			return;
		}
		String nodeId = execution.getActivityId();
		String instId = (String) execution.getVariable("instanceId_");
		// The node is looked up by the processDefId_ variable, while the rows below store the
		// engine's process definition id.
		List<BpmIdentity> users = TaskCreateListener.getNodeIdentities((String) execution.getVariable("processDefId_"),
				nodeId, execution.getVariables(), BpmnContextUtil.getActionCmd(instId));

		BpmTaskSign bpmTaskSign = AppUtil.getBean(BpmTaskSignRepository.class).newInstance();
		// Row i has index i in the same order as the collection, so it matches the loopCounter of
		// instance i. Example: people [a, b, c] give rows 0, 1, 2, each voted NO. With no people,
		// no rows are written and the collection is empty.
		for (int i = 0; i < users.size(); i++) {
			BpmTaskSignPo sign = new BpmTaskSignPo();
			sign.setId(UniqueIdUtil.getId());
			sign.setDefId(execution.getProcessDefinitionId());
			sign.setInstId(instId);
			sign.setActInstId(execution.getProcessInstanceId());
			sign.setNodeId(nodeId);
			// The task id stays empty until TaskCreateListener fills it through
			// setSequentialTaskId.
			sign.setTaskId("");
			sign.setQualifiedId(users.get(i).getId());
			sign.setCreateTime(new Date());
			sign.setVoteResult(VoteResult.NO.getKey());
			sign.setIndex(i);
			sign.setBatch(execution.getId());
			bpmTaskSign.setData(sign);
			bpmTaskSign.create();
		}
		// The name matches the collection that ActivitiDefTransform writes into the node's
		// multiInstanceLoopCharacteristics.
		execution.setVariable("signUsers_" + nodeId, users);
		// The batch is local to this execution, so tasks on its child executions still read it
		// through getVariable.
		execution.setVariableLocal(VAR_SIGN_BATCH + nodeId, execution.getId());
	}

	@Override
	public boolean isFailOnException() {
		return true;
	}

}
