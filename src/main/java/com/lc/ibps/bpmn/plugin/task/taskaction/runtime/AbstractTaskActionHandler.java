/*
 * Shared flow for task actions. execute takes the task from the command and the engine task, and
 * fails with NoTaskException if either is missing. It then delegates to the subclass, which
 * records the opinion and completes the engine task, and afterwards starts the node's trigger
 * flows and handles skippable tasks among the new ones. saveApproval and isTaskNode are helpers
 * that the subclasses call.
 */
package com.lc.ibps.bpmn.plugin.task.taskaction.runtime;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.exception.NoTaskException;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.plugin.task.taskaction.def.TaskActionHandlerDefine;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.Date;

import javax.annotation.Resource;

/**
 * <pre>
 * 描述：任务动作处理器的公共部分。
 * 取办理命令中的任务（运行期变量 bpmTask_）和引擎任务，由子类记录审批意见并在引擎中完成任务，
 * 之后启动节点的触发流程，并办理新产生的任务中需要跳过的任务。
 * </pre>
 */
public abstract class AbstractTaskActionHandler implements ITaskActionHandler {

	@Resource
	protected NatTaskService natTaskService;
	@Resource
	protected IBpmDefineReader bpmDefineReader;
	@Resource
	protected BpmTaskRepository bpmTaskRepository;
	@Resource
	protected BpmApproveRepository bpmApproveRepository;

	@Override
	public boolean execute(TaskActionPluginSession session, ITaskActionHandlerDefine define) {
		IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) session.getTaskFinishCmd();
		BpmDelegateTask delegateTask = session.getBpmDelegateTask();
		// The task record travels on the command as the transit variable bpmTask_; when it is
		// absent, the task is treated as already handled.
		BpmTaskPo bpmTask = cmd.getTransitVars("bpmTask_");
		if (BeanUtils.isEmpty(delegateTask) || BeanUtils.isEmpty(bpmTask)) {
			throw new NoTaskException("流程任务【" + cmd.getTaskId() + "】不存在或已办理！");
		}
		// The subclass step runs before the trigger flows and skip handling, so both of those act
		// on the state the completion left behind.
		execute(cmd, bpmTask, delegateTask, (TaskActionHandlerDefine) define);
		// 节点的触发流程
		BpmUtil.trigerFlow(cmd);
		// 新产生的任务中需要跳过的任务
		BpmUtil.executeSkipTask(cmd.getInstId(), cmd.getCurUser());
		// Returns true on every path that does not throw.
		return true;
	}

	/**
	 * 执行动作：记录审批意见，并在引擎中完成任务。
	 *
	 * @param cmd 办理命令
	 * @param bpmTask 要办理的任务
	 * @param delegateTask 任务的引擎任务
	 * @param define 动作定义
	 */
	protected abstract void execute(IbpsTaskFinishCmd cmd, BpmTaskPo bpmTask, BpmDelegateTask delegateTask,
			TaskActionHandlerDefine define);

	/**
	 * 记录任务的审批意见：更新任务的审批记录（没有时新建），审批人为当前用户。
	 *
	 * @param cmd 办理命令（当前用户、审批意见、流程实例）
	 * @param bpmTask 任务
	 * @param status 审批状态（NodeStatus 的 key）
	 */
	protected void saveApproval(IbpsTaskFinishCmd cmd, BpmTaskPo bpmTask, String status) {
		// Only this lookup runs in for-update mode; the mode is cleared right after it.
		bpmApproveRepository.setForUpdate();
		BpmApprovePo approve = bpmApproveRepository.getByTaskId(bpmTask.getTaskId(), null);
		bpmApproveRepository.removeForUpdate();
		boolean isNew = BeanUtils.isEmpty(approve);
		// When there is no record yet, one is built from the task and the processInstance transit
		// variable, and it is later created instead of updated.
		if (isNew) {
			approve = BpmApprovalUtil.buildTaskBpmApproval(bpmTask, cmd.<IBpmProcInst>getTransitVars("processInstance"));
		}
		// Auditor, status, opinion and completion time are overwritten on both new and existing
		// records.
		approve.setAuditor(cmd.getCurUser());
		approve.setStatus(status);
		approve.setOpinion(cmd.getApprovalOpinion());
		approve.setCompleteTime(new Date());
		BpmApprove bpmApproveDomain = bpmApproveRepository.newInstance(approve);
		if (isNew) {
			bpmApproveDomain.create();
		} else {
			bpmApproveDomain.update();
		}
	}

	/**
	 * 节点是否任务节点（普通任务或会签任务）。
	 */
	protected static boolean isTaskNode(NodeType type) {
		// Example: a user task or a sign task gives true; gateways, events and every other type
		// give false.
		return NodeType.USERTASK.equals(type) || NodeType.SIGNTASK.equals(type);
	}
}
