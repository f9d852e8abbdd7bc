/*
 * Ends a process by hand. It picks the first end event of the definition and saves the approval
 * with the manual-end status. It marks the instance's other waiting approvals the same way and
 * completes the current engine task toward that end event. It then keeps re-reading the instance's
 * tasks and completing each one not yet handled toward the same end event until none are left.
 */
package com.lc.ibps.bpmn.plugin.task.taskaction.runtime;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.plugin.task.taskaction.def.TaskActionHandlerDefine;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：终止流程：记录审批意见（人工终止），实例中其它等待审批的记录一并标为人工终止，
 * 然后任务跳转到结束事件；并行分支上还有任务时，逐个跳转到结束事件，最后一个结束流程实例。
 * </pre>
 */
@Component
public class EndProcessTaskActionHandler extends AbstractTaskActionHandler {

	@Override
	protected void execute(IbpsTaskFinishCmd cmd, BpmTaskPo bpmTask, BpmDelegateTask delegateTask,
			TaskActionHandlerDefine define) {
		List<IBpmNodeDefine> endEvents = bpmDefineReader.getEndEvents(bpmTask.getProcDefId());
		if (BeanUtils.isEmpty(endEvents)) {
			throw new BaseException("流程定义【" + bpmTask.getProcDefId() + "】没有结束事件！");
		}
		// When there are several end events, only the first one in the list is used.
		String endNodeId = endEvents.get(0).getNodeId();

		saveApproval(cmd, bpmTask, define.getApprovalStatus());
		BpmApprove bpmApproveDomain = bpmApproveRepository.newInstance();
		bpmApproveDomain.updStatusByWait(bpmTask.getProcInstId(), null, define.getApprovalStatus(), cmd.getCurUser(),
				cmd.getApprovalOpinion());

		Map<String, Object> variables = cmd.getVariables();
		natTaskService.completeTask(delegateTask.getId(), endNodeId, variables);

		// Holds the IDs of tasks already sent to the end event; each lookup skips them, so a task
		// that is still listed is not completed twice.
		Set<String> ended = new HashSet<String>();
		ended.add(bpmTask.getId());
		BpmTaskPo other = getOpenTask(bpmTask.getProcInstId(), ended);
		while (other != null) {
			ended.add(other.getId());
			natTaskService.completeTask(other.getTaskId(), endNodeId, variables);
			other = getOpenTask(bpmTask.getProcInstId(), ended);
		}
	}

	/**
	 * 实例中还未处理的一个任务，没有时为null。
	 */
	private BpmTaskPo getOpenTask(String instId, Set<String> ended) {
		bpmTaskRepository.setForUpdate();
		try {
			// The task list is re-read on every call, because completing a task can change the
			// instance's tasks.
			for (BpmTaskPo task : bpmTaskRepository.findByInstId(instId)) {
				if (!ended.contains(task.getId())) {
					return task;
				}
			}
			return null;
		} finally {
			bpmTaskRepository.removeForUpdate();
		}
	}
}
