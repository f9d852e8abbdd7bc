package com.lc.ibps.bpmn.repository;

import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程代理 仓库接口（只读，代理由平台的代理设置维护，本模块无领域对象）
 * </pre>
 */
public interface BpmAgentRepository {

	/**
	 * 委托人某一代理类型下对流程有效的代理（全部授权不看流程）；条件代理带出其条件列表
	 * @param agentType 代理类型（BpmAgentPo.AGENT_TYPE_*）
	 * @param delegatorId 委托人ID
	 * @param procDefKey 流程定义key
	 */
	List<BpmAgentPo> findByType(String agentType, String delegatorId, String procDefKey);
}
