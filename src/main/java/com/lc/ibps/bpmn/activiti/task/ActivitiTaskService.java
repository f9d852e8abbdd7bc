/*
 * Adapts the engine's task API to NatTaskService. A lookup runs as an engine command, so the task
 * can be snapshotted while its command context is open. Completion either follows the task's
 * normal outgoing flow or, when a destination node is given, is delegated to JumpCmd through the
 * management service.
 */
package com.lc.ibps.bpmn.activiti.task;

import java.util.Map;

import javax.annotation.Resource;

import org.activiti.engine.ManagementService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.activiti.cmd.JumpCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;

/**
 * <pre>
 * 描述：Activiti 的任务服务：取任务、完成任务（沿连线继续或跳转到指定节点）。
 * </pre>
 */
@Service
public class ActivitiTaskService implements NatTaskService {

	@Resource
	private TaskService taskService;
	@Resource
	private ManagementService managementService;

	/**
	 * 任务不存在时返回 null。
	 */
	@Override
	public BpmDelegateTask getByTaskId(String taskId) {
		// Runs inside a command, so findTaskById and the variable copy made by
		// ActivitiDelegateTask both happen with a live command context.
		return managementService.executeCommand((Command<BpmDelegateTask>) commandContext -> {
			TaskEntity task = commandContext.getTaskEntityManager().findTaskById(taskId);
			return task == null ? null : new ActivitiDelegateTask(task);
		});
	}

	@Override
	public void completeTask(String taskId, Map<String, Object> variables) {
		taskService.complete(taskId, variables);
	}

	@Override
	public void completeTask(String taskId, String destination, Map<String, Object> variables) {
		// A null, empty or blank destination means no jump; for example, a destination of "  "
		// completes the task along its outgoing flow with the same variables.
		if (StringUtil.isBlank(destination)) {
			completeTask(taskId, variables);
			return;
		}
		managementService.executeCommand(new JumpCmd(taskId, destination, variables));
	}

}
