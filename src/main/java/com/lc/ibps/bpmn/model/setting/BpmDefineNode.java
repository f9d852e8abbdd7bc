/*
 * Carries one node's part of a submitted process setting, identified by node ID and BPMN element
 * type. Reminders and triggered flows start as empty lists and have no setters, so they are filled
 * by adding to the lists their getters return. The other items are replaced through setters, and
 * the nested CallActivity cannot change once it is built.
 */
package com.lc.ibps.bpmn.model.setting;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;

/**
 * <pre>
 * 描述：流程设置中一个节点的设置：表单、属性、按钮、人员分配、催办、触发流程，外部子流程节点还有子流程的设置。
 * 属性、按钮、人员分配为null表示设置中没有该项（不改变流程定义中的原有设置）。
 * </pre>
 */
public class BpmDefineNode {

	private String id;
	/** 节点类型（BPMN元素名，见 NodeType 的 key） */
	private String nodeType;
	/** 节点表单，没有时为null */
	private IForm form;
	private NodeAttributes attributes;
	private List<Button> buttons;
	/**
	 * The user assignment is a plugin context, null when the setting carries none.
	 */
	private UserAssignPluginContext userAssign;
	private List<IReminderDef> reminders = new ArrayList<IReminderDef>();
	private List<BpmTrigerFlowPo> trigerFlows = new ArrayList<BpmTrigerFlowPo>();
	/** 外部子流程的设置，非外部子流程节点为null */
	private CallActivity callActivity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public IForm getForm() {
		return form;
	}

	public void setForm(IForm form) {
		this.form = form;
	}

	public NodeAttributes getAttributes() {
		return attributes;
	}

	public void setAttributes(NodeAttributes attributes) {
		this.attributes = attributes;
	}

	public List<Button> getButtons() {
		return buttons;
	}

	public void setButtons(List<Button> buttons) {
		this.buttons = buttons;
	}

	public UserAssignPluginContext getUserAssign() {
		return userAssign;
	}

	public void setUserAssign(UserAssignPluginContext userAssign) {
		this.userAssign = userAssign;
	}

	/**
	 * Returns the live list; adding to it is the only way to change the reminders.
	 */
	public List<IReminderDef> getReminders() {
		return reminders;
	}

	/**
	 * Returns the live list; with no setter, adding to it is how triggered flows are recorded.
	 */
	public List<BpmTrigerFlowPo> getTrigerFlows() {
		return trigerFlows;
	}

	public CallActivity getCallActivity() {
		return callActivity;
	}

	public void setCallActivity(CallActivity callActivity) {
		this.callActivity = callActivity;
	}

	/**
	 * 外部子流程节点的设置：子流程KEY及子流程自身的流程设置（JSON）。
	 */
	public static class CallActivity {

		/**
		 * Both fields are final and have no setters, so a CallActivity never changes after
		 * construction. The setting JSON is kept as an unparsed string.
		 */
		private final String flowKey;
		private final String setting;

		public CallActivity(String flowKey, String setting) {
			this.flowKey = flowKey;
			this.setting = setting;
		}

		public String getFlowKey() {
			return flowKey;
		}

		public String getSetting() {
			return setting;
		}

	}

}
