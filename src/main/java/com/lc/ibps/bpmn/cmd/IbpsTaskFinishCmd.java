/*
 * Holds what is needed to complete a task: a single task id or a comma-separated batch, the action
 * and its type, the opinion, and flags for intervention, skipped form validation, multi-instance
 * triggering, back handling and direct-handler signing. All setters but setTaskId only store a
 * value. setTaskId loads the task and, when it exists, its instance from the repositories, so it
 * needs the application context and costs database reads on each call.
 */
package com.lc.ibps.bpmn.cmd;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * <pre>
 * 描述：办理任务的命令。
 * 设置任务ID时读出任务及其流程实例，放入运行期变量 bpmTask_、processInstance，并取任务的实例ID。
 * </pre>
 */
public class IbpsTaskFinishCmd extends BaseActionCmd implements TaskFinishCmd {

	private static final long serialVersionUID = 1L;

	private String taskId;
	/** 批量办理的任务ID，逗号分隔 */
	private String taskIds;
	private String actionName;
	/** 自定义按钮的别名 */
	private String actionAlias;
	/**
	 * Starts as APPROVE, so a command whose type is never set reports APPROVE.
	 */
	private ActionType actionType = ActionType.APPROVE;
	private String approvalOpinion;
	/** 办理人不是任务候选人（干预办理） */
	private boolean isInterpose;
	private boolean skipFormValidation;
	private String triggerMultiInstance;
	private String triggerUsers;
	private String backHandMode;
	private boolean directHandlerSign;

	@Override
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
		BpmTaskPo task = AppUtil.getBean(BpmTaskRepository.class).get(taskId);
		// An unknown task id records only the id itself; instId and the transit variables are left
		// as they were.
		if (task == null) {
			return;
		}
		// The instance id comes from the task and replaces any instId set before; a later
		// setInstId call replaces it in turn.
		setInstId(task.getProcInstId());
		addTransitVars("bpmTask_", task);
		// The instance read is not null-checked, so whatever the repository returns for the task's
		// instance id, null included, is passed as the processInstance value.
		addTransitVars("processInstance", AppUtil.getBean(BpmInstRepository.class).get(task.getProcInstId()));
	}

	public String getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(String taskIds) {
		this.taskIds = taskIds;
	}

	@Override
	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionAlias() {
		return actionAlias;
	}

	public void setActionAlias(String actionAlias) {
		this.actionAlias = actionAlias;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	@Override
	public String getApprovalOpinion() {
		return approvalOpinion;
	}

	public void setApprovalOpinion(String approvalOpinion) {
		this.approvalOpinion = approvalOpinion;
	}

	public boolean getIsInterpose() {
		return isInterpose;
	}

	public void setIsInterpose(boolean isInterpose) {
		this.isInterpose = isInterpose;
	}

	public boolean isSkipFormValidation() {
		return skipFormValidation;
	}

	public void setSkipFormValidation(boolean skipFormValidation) {
		this.skipFormValidation = skipFormValidation;
	}

	@Override
	public String getTriggerMultiInstance() {
		return triggerMultiInstance;
	}

	public void setTriggerMultiInstance(String triggerMultiInstance) {
		this.triggerMultiInstance = triggerMultiInstance;
	}

	@Override
	public String getTriggerUsers() {
		return triggerUsers;
	}

	public void setTriggerUsers(String triggerUsers) {
		this.triggerUsers = triggerUsers;
	}

	@Override
	public String getBackHandMode() {
		return backHandMode;
	}

	public void setBackHandMode(String backHandMode) {
		this.backHandMode = backHandMode;
	}

	@Override
	public boolean getDirectHandlerSign() {
		return directHandlerSign;
	}

	public void setDirectHandlerSign(boolean directHandlerSign) {
		this.directHandlerSign = directHandlerSign;
	}
}
