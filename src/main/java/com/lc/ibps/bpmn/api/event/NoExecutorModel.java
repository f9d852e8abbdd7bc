/*
 * Payload of NoExecutorEvent, built by the static factory and then given its identity list through
 * the only setter.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.List;

/**
 * <pre>
 * 描述：任务没有执行人事件的数据：任务、流程与节点，以及计算出的（取不到人员的）身份列表。
 * </pre>
 */
public class NoExecutorModel {

	private String taskId;
	private String bpmnInstId;
	private String subject;
	private String nodeId;
	private String name;
	private String bpmnDefId;
	/**
	 * Null until setIdentifyList is called, because the factory does not set it.
	 */
	private List<BpmIdentity> identifyList;

	public static NoExecutorModel getNoExecutorModel(String taskId, String bpmnInstId, String subject, String nodeId, String name,
			String bpmnDefId) {
		// The factory fills the fields directly; afterwards only the identity list can change,
		// since it alone has a setter.
		NoExecutorModel model = new NoExecutorModel();
		model.taskId = taskId;
		model.bpmnInstId = bpmnInstId;
		model.subject = subject;
		model.nodeId = nodeId;
		model.name = name;
		model.bpmnDefId = bpmnDefId;
		return model;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public String getSubject() {
		return subject;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getName() {
		return name;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public List<BpmIdentity> getIdentifyList() {
		return identifyList;
	}

	public void setIdentifyList(List<BpmIdentity> identifyList) {
		this.identifyList = identifyList;
	}
}
