/*
 * Checks whether a user may run a named action on a task, throwing on the first check that fails
 * and returning normally when every check passes. The checks run in a fixed order: the task
 * exists, the user is a candidate for it, its node is in the process definition, and the action is
 * one of the node's buttons. Each later check needs data from the earlier ones, such as the task's
 * definition and node IDs.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.exception.NoTaskException;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.helper.BpmButtonConfig;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.List;
import java.util.Objects;

/**
 * <pre>
 * 描述：任务办理权限的校验工具。
 * </pre>
 */
public class BpmPermissionUtil {

	/**
	 * 校验用户能否对任务执行动作：任务存在，用户是任务的候选人，且任务节点有该动作的按钮
	 * （节点配置了按钮时按配置，否则按节点类型的默认办理按钮）。
	 *
	 * @param taskId 任务ID
	 * @param actionName 动作名，如 agree、endProcess
	 * @param curUser 当前用户ID
	 * @throws NoTaskException 任务不存在
	 * @throws PermissionException 没有权限
	 */
	public static void validatePression(String taskId, String actionName, String curUser) {
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(task)) {
			throw new NoTaskException("流程任务【" + taskId + "】不存在！");
		}
		if (!bpmTaskRepository.isCandidate(curUser, taskId)) {
			throw new PermissionException("用户【" + curUser + "】不是任务【" + task.getName() + "】的办理人，没有办理权限！");
		}
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmNodeDefine node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		if (BeanUtils.isEmpty(node)) {
			throw new PermissionException("任务【" + task.getName() + "】的节点【" + task.getNodeId() + "】不在流程定义中！");
		}
		// The action is matched against each button alias with Objects.equals, so a null action
		// name passes only if some button has a null alias.
		for (Button button : getButtons(node)) {
			if (Objects.equals(actionName, button.getAlias())) {
				return;
			}
		}
		throw new PermissionException("任务【" + task.getName() + "】的节点没有【" + actionName + "】操作！");
	}

	/**
	 * Uses the node's own button list only when its local properties exist and mark buttons as
	 * initialized. Otherwise it falls back to the default list for the node type, so a node that
	 * never had buttons configured still allows the standard actions.
	 */
	private static List<Button> getButtons(IBpmNodeDefine node) {
		NodeAttributes properties = node.getLocalProperties();
		if (BeanUtils.isNotEmpty(properties) && properties.isButtonInitialized()) {
			return node.getButtonList();
		}
		return BpmButtonConfig.getButtons(node.getType(), false);
	}
}
