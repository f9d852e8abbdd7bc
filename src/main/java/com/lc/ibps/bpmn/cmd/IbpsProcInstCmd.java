/*
 * Start-process command that carries three ways of naming the definition to start (definition id,
 * flow key and BPMN definition id) on top of the shared action-command state. The class only holds
 * them and does not check which one is set.
 */
package com.lc.ibps.bpmn.cmd;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;

/**
 * <pre>
 * 描述：启动流程实例的命令。
 * </pre>
 */
public class IbpsProcInstCmd extends BaseActionCmd implements ProcInstCmd {

	private static final long serialVersionUID = 1L;

	private String procDefId;
	private String flowKey;
	private String bpmnDefId;

	@Override
	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	@Override
	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	@Override
	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}
}
