/*
 * Sends a task back to the first task node after the start event. If none of the start event's
 * outgoing nodes is a task node, it sends the task to the start event itself. A task already on
 * that node cannot be rejected to start.
 */
package com.lc.ibps.bpmn.plugin.task.taskaction.runtime;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.plugin.task.taskaction.def.TaskActionHandlerDefine;

import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：驳回发起人：记录审批意见后完成任务并跳转到发起节点，
 * 即开始事件之后的第一个任务节点；开始事件之后不是任务节点时跳到开始事件，流程从头流转。
 * </pre>
 */
@Component
public class RejectToStartTaskActionHandler extends AbstractTaskActionHandler {

	@Override
	protected void execute(IbpsTaskFinishCmd cmd, BpmTaskPo bpmTask, BpmDelegateTask delegateTask,
			TaskActionHandlerDefine define) {
		IBpmNodeDefine start = bpmDefineReader.getStartEvent(bpmTask.getProcDefId());
		if (BeanUtils.isEmpty(start)) {
			throw new BaseException("流程定义【" + bpmTask.getProcDefId() + "】没有开始事件！");
		}
		String destination = start.getNodeId();
		// Only the first task node in the outgoing list counts; any later ones are ignored.
		for (IBpmNodeDefine outgoing : start.getOutgoingNodeList()) {
			if (isTaskNode(outgoing.getType())) {
				destination = outgoing.getNodeId();
				break;
			}
		}
		// Checked before saveApproval, so a refused reject writes no approval.
		if (destination.equals(bpmTask.getNodeId())) {
			throw new BaseException("任务【" + bpmTask.getName() + "】已是发起节点，不能" + define.getName() + "！");
		}
		saveApproval(cmd, bpmTask, define.getApprovalStatus());
		natTaskService.completeTask(delegateTask.getId(), destination, cmd.getVariables());
	}
}
