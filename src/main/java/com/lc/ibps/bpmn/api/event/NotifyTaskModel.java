/*
 * Payload for notifying recipients of a new task, created in one step by the static factory and
 * read only through getters. It carries both the engine instance id and the module's process
 * instance id.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.constant.ActionType;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：新任务的消息通知数据：任务、流程与节点，流程变量，接收人，以及产生任务的动作和意见。
 * </pre>
 */
public class NotifyTaskModel {

	private String taskId;
	private String bpmnInstId;
	private String procInstId;
	private String subject;
	private String nodeId;
	private String nodeName;
	private String bpmnDefId;
	private Map<String, Object> vars;
	/** 接收人：id、type、name、邮箱、mobile、wcAccount */
	private List<Map<String, String>> identityList;
	/**
	 * The action that produced the task, for example APPROVE or REVOKE, with actionName and
	 * opinion kept alongside it.
	 */
	private ActionType actionType;
	private String actionName;
	private String opinion;

	public static NotifyTaskModel getNotifyModel(String taskId, String bpmnInstId, String procInstId, String subject, String nodeId,
			String nodeName, String bpmnDefId, Map<String, Object> vars, List<Map<String, String>> identityList, ActionType actionType,
			String actionName, String opinion) {
		// Stores the given map and list references as they are, without copying, so later changes
		// made by the caller show through the getters.
		NotifyTaskModel model = new NotifyTaskModel();
		model.taskId = taskId;
		model.bpmnInstId = bpmnInstId;
		model.procInstId = procInstId;
		model.subject = subject;
		model.nodeId = nodeId;
		model.nodeName = nodeName;
		model.bpmnDefId = bpmnDefId;
		model.vars = vars;
		model.identityList = identityList;
		model.actionType = actionType;
		model.actionName = actionName;
		model.opinion = opinion;
		return model;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public String getSubject() {
		return subject;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public Map<String, Object> getVars() {
		return vars;
	}

	public List<Map<String, String>> getIdentityList() {
		return identityList;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getActionName() {
		return actionName;
	}

	public String getOpinion() {
		return opinion;
	}
}
