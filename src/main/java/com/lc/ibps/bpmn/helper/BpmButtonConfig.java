/*
 * Builds the fallback button list for a node type. User-task and sign-task nodes get six handling
 * buttons, optionally followed by a delegate button and, for sign tasks, an add-sign button. Every
 * other type gets an empty list, and each call returns a new list.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.node.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：节点没有配置按钮时的默认按钮。
 * 任务节点（普通任务、会签任务）的办理按钮：同意、反对、驳回、驳回上一步、驳回发起人、终止流程；
 * 常用按钮：转交，会签任务另有补签。其它节点没有按钮。
 * </pre>
 */
public class BpmButtonConfig {

	/** 转交按钮的别名 */
	private static final String DELEGATE = "delegate";

	/**
	 * 节点类型的默认按钮。
	 *
	 * @param nodeType 节点类型
	 * @param includeCommon 是否包含办理按钮之外的常用按钮（转交、补签）
	 * @return 按钮列表（新建的列表）
	 */
	public static List<Button> getButtons(NodeType nodeType, boolean includeCommon) {
		List<Button> buttons = new ArrayList<Button>();
		// Example: USERTASK with includeCommon gives 7 buttons and SIGNTASK with includeCommon
		// gives 8; either type without it gives 6.
		if (!NodeType.USERTASK.equals(nodeType) && !NodeType.SIGNTASK.equals(nodeType)) {
			return buttons;
		}
		buttons.add(button(NodeStatus.AGREE));
		buttons.add(button(NodeStatus.OPPOSE));
		buttons.add(button(NodeStatus.REJECT));
		buttons.add(button(NodeStatus.REJECT_TO_PREVIOUS));
		buttons.add(button(NodeStatus.REJECT_TO_START));
		buttons.add(button(ActionType.END_PROCESS.getKey(), "终止流程"));
		if (includeCommon) {
			buttons.add(button(DELEGATE, "转交"));
			if (NodeType.SIGNTASK.equals(nodeType)) {
				buttons.add(button(BpmOperTypeEnum.ADD_SIGN.getKey(), BpmOperTypeEnum.ADD_SIGN.getValue()));
			}
		}
		return buttons;
	}

	private static Button button(NodeStatus status) {
		return button(status.getKey(), status.getValue());
	}

	/**
	 * Alias and code carry the same key, so callers can match on either.
	 */
	private static Button button(String alias, String name) {
		Button button = new Button();
		button.setName(name);
		button.setAlias(alias);
		button.setCode(alias);
		return button;
	}
}
