/*
 * Holds one rule of a conditional delegation, tied to its parent delegation by mainId. BpmAgentPo
 * keeps a list of these in bpmAgentConditionPoList.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：流程代理条件
 * </pre>
 */
public class BpmAgentConditionPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 所属代理ID */
	private String mainId;
	/** 条件成立时的代理人 */
	private String agenterId;
	/** 代理人姓名（显示用） */
	private String agenterName;
	/** 条件JSON */
	private String condition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getAgenterId() {
		return agenterId;
	}

	public void setAgenterId(String agenterId) {
		this.agenterId = agenterId;
	}

	/**
	 * Set separately from agenterId, and nothing here derives one from the other, so the two can
	 * disagree.
	 */
	public String getAgenterName() {
		return agenterName;
	}

	public void setAgenterName(String agenterName) {
		this.agenterName = agenterName;
	}

	/**
	 * Returns the condition as raw JSON text; nothing here parses or validates it.
	 */
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
