/*
 * Describes one delegation from a delegator to an agent, with a validity window and a type given
 * by the three AGENT_TYPE constants. Per the field comments, agenterId serves the all and part
 * types, and bpmAgentConditionPoList serves the condition type. No method here checks that
 * agentType is one of the constants or that effectiveTime comes before expiryTime.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 描述：流程代理（委托）
 * </pre>
 */
public class BpmAgentPo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 全部授权 */
	public static final String AGENT_TYPE_ALL = "all";
	/** 部分授权 */
	public static final String AGENT_TYPE_PART = "part";
	/** 条件授权 */
	public static final String AGENT_TYPE_CONDITION = "condition";

	private String id;
	/** 委托人 */
	private String delegatorId;
	/** 代理人（全部、部分授权） */
	private String agenterId;
	/** 代理类型：all、part、condition */
	private String agentType;
	/** 流程定义KEY，全部授权时为空 */
	private String procDefKey;
	/** 生效时间 */
	private Date effectiveTime;
	/** 失效时间 */
	private Date expiryTime;
	/** 条件代理的条件 */
	private List<BpmAgentConditionPo> bpmAgentConditionPoList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDelegatorId() {
		return delegatorId;
	}

	public void setDelegatorId(String delegatorId) {
		this.delegatorId = delegatorId;
	}

	public String getAgenterId() {
		return agenterId;
	}

	public void setAgenterId(String agenterId) {
		this.agenterId = agenterId;
	}

	/**
	 * Returned exactly as stored; compare it with the AGENT_TYPE constants using equals, since it
	 * is a String.
	 */
	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Date getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(Date expiryTime) {
		this.expiryTime = expiryTime;
	}

	/**
	 * Null until a list is set, because the field has no initializer, so check for null before
	 * iterating.
	 */
	public List<BpmAgentConditionPo> getBpmAgentConditionPoList() {
		return bpmAgentConditionPoList;
	}

	public void setBpmAgentConditionPoList(List<BpmAgentConditionPo> bpmAgentConditionPoList) {
		this.bpmAgentConditionPoList = bpmAgentConditionPoList;
	}
}
