/*
 * Thread-bound registry for one call. It holds action commands keyed by process instance id, and
 * the tasks created so far grouped the same way. Both live in ThreadLocals, so cleanAll must run
 * before the thread is reused, or the next call sees stale entries.
 */
package com.lc.ibps.bpmn.api.context;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * 描述：当前线程的流程上下文：按流程实例ID保存本次调用的动作命令，以及本次调用中产生的任务。
 * </pre>
 */
public final class BpmnContextUtil {

	private static final ThreadLocal<Map<String, ActionCmd>> ACTION_CMDS = ThreadLocal.withInitial(HashMap::new);

	private static final ThreadLocal<Map<String, Set<IBpmTask>>> TASKS = ThreadLocal.withInitial(HashMap::new);

	private BpmnContextUtil() {
	}

	/**
	 * 按命令的流程实例ID保存命令，替换该实例之前的命令。
	 */
	public static void setActionCmd(ActionCmd cmd) {
		// A null instance id is accepted here as a HashMap key.
		ACTION_CMDS.get().put(cmd.getInstId(), cmd);
	}

	public static ActionCmd getActionCmd(String instId) {
		return ACTION_CMDS.get().get(instId);
	}

	/**
	 * 记下本次调用中产生的任务，按任务的流程实例ID分组。
	 */
	public static void addTask(IBpmTask task) {
		// The LinkedHashSet keeps creation order and drops a task equal to one already recorded.
		TASKS.get().computeIfAbsent(task.getProcInstId(), k -> new LinkedHashSet<IBpmTask>()).add(task);
	}

	/**
	 * 取流程实例在本次调用中产生的任务，没有时返回 null。
	 */
	public static Set<IBpmTask> getByInstId(String instId) {
		return TASKS.get().get(instId);
	}

	/**
	 * 移除流程实例的任务集合；之前取到的集合不受影响，之后产生的任务记入新集合。
	 */
	public static void clearTaskByInstId(String instId) {
		TASKS.get().remove(instId);
	}

	/**
	 * 清空当前线程的全部流程上下文（线程复用前调用）。
	 */
	public static void cleanAll() {
		// Uses remove rather than clear, so the next access gets a fresh empty map from
		// withInitial.
		ACTION_CMDS.remove();
		TASKS.remove();
		ContextVariableUtil.INSTANCE.cleanAll();
	}
}
