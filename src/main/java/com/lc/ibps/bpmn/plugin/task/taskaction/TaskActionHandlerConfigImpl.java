/*
 * Maps each task action name both to the handler that performs it and to the definition that gives
 * its display name and approval status. init fills both maps once after injection, and after that
 * they are only read. An empty or null action name falls back to the agree key, and an unknown
 * name makes either lookup throw a BaseException. Agree and oppose share the complete handler, and
 * reject and rejectToPrevious share the reject handler.
 */
package com.lc.ibps.bpmn.plugin.task.taskaction;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;
import com.lc.ibps.bpmn.api.plugin.task.TaskActionHandlerConfig;
import com.lc.ibps.bpmn.plugin.task.taskaction.def.TaskActionHandlerDefine;
import com.lc.ibps.bpmn.plugin.task.taskaction.runtime.CompleteTaskActionHandler;
import com.lc.ibps.bpmn.plugin.task.taskaction.runtime.EndProcessTaskActionHandler;
import com.lc.ibps.bpmn.plugin.task.taskaction.runtime.RejectTaskActionHandler;
import com.lc.ibps.bpmn.plugin.task.taskaction.runtime.RejectToStartTaskActionHandler;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务动作处理器配置。动作及其处理器：
 * agree 同意、oppose 反对 → 完成任务（会签节点先投票）；
 * reject 驳回、rejectToPrevious 驳回上一步 → 跳转到上一步任务节点（驳回可指定目标节点）；
 * rejectToStart 驳回发起人 → 跳转到发起节点；
 * endProcess 终止流程 → 跳转到结束事件（审批状态为人工终止）。
 * 没有动作名（跳过的任务）时按同意办理。
 * </pre>
 */
@Service
public class TaskActionHandlerConfigImpl implements TaskActionHandlerConfig {

	@Resource
	private CompleteTaskActionHandler completeTaskActionHandler;
	@Resource
	private RejectTaskActionHandler rejectTaskActionHandler;
	@Resource
	private RejectToStartTaskActionHandler rejectToStartTaskActionHandler;
	@Resource
	private EndProcessTaskActionHandler endProcessTaskActionHandler;

	/**
	 * Keyed by action name; handlers and defines always hold the same keys, because register
	 * writes to both.
	 */
	private final Map<String, ITaskActionHandler> handlers = new HashMap<String, ITaskActionHandler>();
	private final Map<String, ITaskActionHandlerDefine> defines = new HashMap<String, ITaskActionHandlerDefine>();

	@PostConstruct
	public void init() {
		register(new TaskActionHandlerDefine(NodeStatus.AGREE), completeTaskActionHandler);
		register(new TaskActionHandlerDefine(NodeStatus.OPPOSE), completeTaskActionHandler);
		register(new TaskActionHandlerDefine(NodeStatus.REJECT), rejectTaskActionHandler);
		register(new TaskActionHandlerDefine(NodeStatus.REJECT_TO_PREVIOUS), rejectTaskActionHandler);
		register(new TaskActionHandlerDefine(NodeStatus.REJECT_TO_START), rejectToStartTaskActionHandler);
		// End process is the only action whose approval status differs from its action name: it
		// records the manual-end status instead.
		register(new TaskActionHandlerDefine(ActionType.END_PROCESS.getKey(), "终止流程", NodeStatus.MANUAL_END.getKey()),
				endProcessTaskActionHandler);
	}

	/**
	 * A second registration under the same name replaces the first one in both maps.
	 */
	private void register(TaskActionHandlerDefine define, ITaskActionHandler handler) {
		handlers.put(define.getActionName(), handler);
		defines.put(define.getActionName(), define);
	}

	@Override
	public ITaskActionHandler getTaskActionHandler(String actionName) {
		ITaskActionHandler handler = handlers.get(actionKey(actionName));
		if (handler == null) {
			throw new BaseException("不支持的办理动作【" + actionName + "】！");
		}
		return handler;
	}

	@Override
	public ITaskActionHandlerDefine getTaskActionHandlerDef(String actionName) {
		ITaskActionHandlerDefine define = defines.get(actionKey(actionName));
		if (define == null) {
			throw new BaseException("不支持的办理动作【" + actionName + "】！");
		}
		return define;
	}

	private String actionKey(String actionName) {
		// Example: null or "" resolves to the agree key, so a task with no action name is handled
		// exactly like an agreement.
		return StringUtil.isEmpty(actionName) ? NodeStatus.AGREE.getKey() : actionName;
	}
}
