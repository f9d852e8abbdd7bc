/*
 * Fills in agents' display names on agent-condition records from their agent IDs. The list form
 * collects the distinct IDs and resolves them all with one PartyUtil.findNamesByIds call. The
 * single form asks PartyUtil.get for one employee name.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BpmAgentConditionBuilder {
	public static void build(List<BpmAgentConditionPo> bpmAgentConditionList){
		if(BeanUtils.isEmpty(bpmAgentConditionList)){
			return;
		}
		// The set keeps each agent ID once, so a repeated agent costs one lookup.
		Set<String> idSet = new HashSet<String>();
		for (BpmAgentConditionPo bpmAgentConditionPo : bpmAgentConditionList) {
			idSet.add(bpmAgentConditionPo.getAgenterId());
		}
		Map<String, String> nameMap = PartyUtil.findNamesByIds(new ArrayList<String>(idSet));
		//设置用户名称
		for (BpmAgentConditionPo bpmAgentConditionPo : bpmAgentConditionList) {
			// An ID absent from the returned map leaves the agent name null.
			bpmAgentConditionPo.setAgenterName(nameMap.get(bpmAgentConditionPo.getAgenterId()));
		}
	}
	
	public static void build(BpmAgentConditionPo bpmAgentCondition){
		if(BeanUtils.isEmpty(bpmAgentCondition)){
			return;
		}
		
		//设置用户名称
		bpmAgentCondition.setAgenterName(PartyUtil.get(PartyType.EMPLOYEE.getValue(), bpmAgentCondition.getAgenterId()));
	}
}
