/*
 * Reads process agents for a delegator. One DAO query finds the agents of the given type for that
 * delegator and process key. For conditional agents, a second DAO then fills in each agent's
 * condition list.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.ParamsBuilder;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentConditionQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.repository.BpmAgentRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程代理 仓库实现类
 * </pre>
 */
@Repository
public class BpmAgentRepositoryImpl implements BpmAgentRepository {
	@Resource
	private BpmAgentQueryDao bpmAgentQueryDao;
	@Resource
	private BpmAgentConditionQueryDao bpmAgentConditionQueryDao;

	@Override
	public List<BpmAgentPo> findByType(String agentType, String delegatorId, String procDefKey) {
		List<BpmAgentPo> agents = bpmAgentQueryDao.findByKey("findByType", new ParamsBuilder()
				.a("agentType", agentType).a("delegatorId", delegatorId).a("procDefKey", procDefKey).p());
		// Only conditional agents get their conditions loaded; agents of any other type are
		// returned exactly as the first query produced them.
		if (BpmAgentPo.AGENT_TYPE_CONDITION.equals(agentType)) {
			// Runs one extra query per agent, keyed by the agent's ID as mainId; an empty agent
			// list means no extra queries.
			for (BpmAgentPo agent : agents) {
				agent.setBpmAgentConditionPoList(bpmAgentConditionQueryDao.findByKey("findByMainId",
						new ParamsBuilder().a("mainId", agent.getId()).p()));
			}
		}
		return agents;
	}
}
