/*
 * execute does all its lookups first, so a missing task or node throws before anything changes. It
 * then completes and detaches the task and chooses which execution jumps. For a multi-instance
 * node, multiInstanceScope picks that execution and endInstances clears the other instances from
 * it. The chosen execution then takes a JumpTransition from its current activity. Every step runs
 * inside the one command context that the engine passes in.
 */
package com.lc.ibps.bpmn.activiti.cmd;

import java.util.ArrayList;
import java.util.Map;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.delegate.event.ActivitiEventDispatcher;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.delegate.event.impl.ActivitiEventBuilder;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

/**
 * <pre>
 * 描述：完成任务并把它的执行跳转到指定节点（从指定节点重新执行，用于驳回到上一步、驳回到发起节点、
 * 跳转到任意节点）。
 * 1.任务按完成处理：设置流程变量，触发任务的完成监听和 TASK_COMPLETED 事件，删除任务（记为完成）。
 * 2.任务所在节点为多实例（会签）时，整个多实例结束：其余实例的执行及任务一并删除，由多实例的作用域执行跳转。
 * 3.执行沿一条临时连线（JumpTransition，当前节点→目标节点）离开：当前节点的结束监听、离开的子流程作用域、
 *   进入目标所在的子流程作用域都按引擎正常的流转处理。
 * </pre>
 */
public class JumpCmd implements Command<Void> {

	/** 跳转时删除的任务记下的原因 */
	public static final String DELETE_REASON = "jump";

	private final String taskId;
	private final String destination;
	private final Map<String, Object> variables;

	public JumpCmd(String taskId, String destination, Map<String, Object> variables) {
		this.taskId = taskId;
		this.destination = destination;
		this.variables = variables;
	}

	@Override
	public Void execute(CommandContext commandContext) {
		TaskEntity task = commandContext.getTaskEntityManager().findTaskById(taskId);
		if (task == null) {
			throw new ActivitiObjectNotFoundException("任务【" + taskId + "】不存在！", TaskEntity.class);
		}
		ExecutionEntity execution = task.getExecution();
		// The node is looked up in the task's own process definition, so a destination in another
		// definition is reported as missing.
		ActivityImpl target = execution.getProcessDefinition().findActivity(destination);
		if (target == null) {
			throw new ActivitiObjectNotFoundException("流程中没有节点【" + destination + "】！", ActivityImpl.class);
		}
		// Variables are written to the task's execution before completion, so complete listeners
		// and the TASK_COMPLETED event already see them.
		if (variables != null) {
			task.setExecutionVariables(variables);
		}
		completeTask(commandContext, task);
		// Detaching the task from the execution's task list stops the execution from still holding
		// a deleted task when it leaves the node.
		execution.removeTask(task);

		ExecutionEntity jumping = execution;
		// For a parallel multi-instance node, the task's execution is a concurrent child, so the
		// jump has to start from its scope parent.
		ActivityImpl current = execution.getActivity();
		if (current.getActivityBehavior() instanceof MultiInstanceActivityBehavior) {
			jumping = multiInstanceScope(execution);
			endInstances(commandContext, jumping);
		}
		jumping.take(new JumpTransition(jumping.getActivity(), target));
		return null;
	}

	private void completeTask(CommandContext commandContext, TaskEntity task) {
		// Listeners fire first, then the event, then the deletion, the same order a normal
		// completion follows.
		task.fireEvent(TaskListener.EVENTNAME_COMPLETE);
		ActivitiEventDispatcher dispatcher = commandContext.getProcessEngineConfiguration().getEventDispatcher();
		if (dispatcher.isEnabled()) {
			dispatcher.dispatchEvent(ActivitiEventBuilder.createEntityWithVariablesEvent(ActivitiEventType.TASK_COMPLETED,
					task, variables, false));
		}
		commandContext.getTaskEntityManager().deleteTask(task, TaskEntity.DELETE_REASON_COMPLETED, false);
	}

	/**
	 * 多实例节点的作用域执行：并行多实例时任务在其并发子执行上，串行时任务就在作用域执行上。
	 */
	private ExecutionEntity multiInstanceScope(ExecutionEntity execution) {
		// Example: a parallel sign task sits on a child where isConcurrent is true and isScope is
		// false, so the parent is returned. A serial sign task already sits on the scope execution
		// and is returned as it is.
		if (execution.isConcurrent() && !execution.isScope()) {
			return execution.getParent();
		}
		return execution;
	}

	/**
	 * 结束多实例的其余实例：删除子执行（连同其任务）以及作用域执行上剩下的任务。
	 */
	private void endInstances(CommandContext commandContext, ExecutionEntity scope) {
		// The child and task lists are copied before looping, because deleteCascade and removeTask
		// change the lists being walked.
		for (ExecutionEntity child : new ArrayList<ExecutionEntity>(scope.getExecutions())) {
			child.deleteCascade(DELETE_REASON);
		}
		for (TaskEntity other : new ArrayList<TaskEntity>(scope.getTasks())) {
			commandContext.getTaskEntityManager().deleteTask(other, DELETE_REASON, false);
			scope.removeTask(other);
		}
		// The scope execution is marked active again so that it, and not the children just
		// removed, carries on along the jump.
		scope.setActive(true);
	}

}
