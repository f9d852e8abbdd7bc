/*
 * Turns the event's activity type into a NodeType and ignores anything outside the five automatic
 * types. For those it loads the execution from the current command context, snapshots it as an
 * ActivitiDelegateExecution and passes it to BpmExecService.pushAutoTask.
 * Context.getCommandContext is used, so this must be called while the engine is running a command.
 */
package com.lc.ibps.bpmn.activiti.listener;

import java.util.EnumSet;
import java.util.Set;

import org.activiti.engine.delegate.event.ActivitiActivityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.activiti.inst.ActivitiDelegateExecution;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.service.BpmExecService;

/**
 * <pre>
 * 描述：引擎进入自动节点时（ACTIVITY_STARTED：脚本任务、服务任务、排他/并行/包含网关）把它压入执行堆栈。
 * </pre>
 */
public class AutoNodeListener implements ActivitiEventListener {

	private static final Set<NodeType> AUTO_NODES = EnumSet.of(NodeType.SCRIPTTASK, NodeType.SERVICETASK,
			NodeType.EXCLUSIVEGATEWAY, NodeType.PARALLELGATEWAY, NodeType.INCLUSIVEGATEWAY);

	@Override
	public void onEvent(ActivitiEvent event) {
		// A null from NodeType.get and a type outside AUTO_NODES both return early.
		NodeType nodeType = NodeType.get(((ActivitiActivityEvent) event).getActivityType());
		if (nodeType == null || !AUTO_NODES.contains(nodeType)) {
			return;
		}
		ExecutionEntity execution = Context.getCommandContext().getExecutionEntityManager()
				.findExecutionById(event.getExecutionId());
		AppUtil.getBean(BpmExecService.class).pushAutoTask(new ActivitiDelegateExecution(execution));
	}

	@Override
	public boolean isFailOnException() {
		// Returning true makes an exception from this listener abort the engine operation instead
		// of being only logged.
		return true;
	}

}
