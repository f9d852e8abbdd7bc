/*
 * Collects the delegation records for a set of users and process definition key, then filters them
 * against today's date and runtime variables. findAgents queries the repository for each user and
 * returns a combined list. validateAgent then removes entries from that list in place, keeping
 * only records that are in date range and have a known agent type.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.bpmn.api.identity.IConditionCheck;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;
import com.lc.ibps.bpmn.repository.BpmAgentRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BpmAgentValidator {
	
	
	/**
	 * Each user costs three repository queries. An empty userList gives an empty list, and a user
	 * listed twice contributes duplicate records.
	 */
	public static List<BpmAgentPo> findAgents(String procDefKey,  List<Map<String, String>> userList){
		List<BpmAgentPo> bpmAgentList = new ArrayList<BpmAgentPo>();
		BpmAgentRepository bpmAgentRepository = AppUtil.getBean(BpmAgentRepository.class);
		List<BpmAgentPo> agentsOfType = null;
		String delegator = null;
		
		for(Map<String, String> userMap : userList){
			// The delegator is read from the map's "id" entry.
			delegator = userMap.get("id");
			// Records come back grouped per user in the order all, part, condition.
			agentsOfType = bpmAgentRepository.findByType(BpmAgentPo.AGENT_TYPE_ALL, delegator, procDefKey);
			if (BeanUtils.isNotEmpty(agentsOfType)) {
				bpmAgentList.addAll(agentsOfType);
			}
			agentsOfType = bpmAgentRepository.findByType(BpmAgentPo.AGENT_TYPE_PART, delegator, procDefKey);
			if (BeanUtils.isNotEmpty(agentsOfType)) {
				bpmAgentList.addAll(agentsOfType);
			}
			agentsOfType = bpmAgentRepository.findByType(BpmAgentPo.AGENT_TYPE_CONDITION, delegator, procDefKey);
			if (BeanUtils.isNotEmpty(agentsOfType)) {
				bpmAgentList.addAll(agentsOfType);
			}
		}
		return bpmAgentList;
	}
	
	/**
	 * 验证是否符合授权条件：时间和条件
	 */
	public static List<BpmAgentPo> validateAgent(List<BpmAgentPo> bpmAgentList, Map<String, Object> vars){
		BpmAgentPo bpmAgentPo = null;
		String agentType = null;
		String effectiveDateStr = null;
		String expiryDateStr = null;
		// The current date is read once, so every record in a call is judged against the same day.
		String currDateStr = DateFormatUtil.getCurrentDate();
		boolean passed = false;
		
		List<BpmAgentConditionPo> bpmAgentConditionPoList = null;
		BpmAgentConditionPo bpmAgentConditionPo = null;
		String condition = null;
		IConditionCheck conditionCheck = AppUtil.getBean(IConditionCheck.class);
		
		// The caller's list is changed directly rather than copied.
		Iterator<BpmAgentPo> iterator = bpmAgentList.iterator();
		while(iterator.hasNext()){
			bpmAgentPo = iterator.next();
			
			//验证时间
			effectiveDateStr = DateFormatUtil.formatDate(bpmAgentPo.getEffectiveTime());
			expiryDateStr = DateFormatUtil.formatDate(bpmAgentPo.getExpiryTime());
			// Both bounds are compared as formatted date strings, so only the day counts, not the
			// time.
			if(DateUtil.compare(currDateStr, effectiveDateStr) || DateUtil.compare(expiryDateStr, currDateStr)){
				iterator.remove();
				continue;
			}
			
			//验证全部、部分授权条件
			agentType = bpmAgentPo.getAgentType();
			// Full and partial delegations need no condition check once their dates pass.
			if(BpmAgentPo.AGENT_TYPE_ALL.equals(agentType) || BpmAgentPo.AGENT_TYPE_PART.equals(agentType)){
				continue;
			}else if(BpmAgentPo.AGENT_TYPE_CONDITION.equals(agentType)){
				bpmAgentConditionPoList = bpmAgentPo.getBpmAgentConditionPoList();
				// A conditional delegation with no conditions is dropped entirely.
				if(BeanUtils.isEmpty(bpmAgentConditionPoList)){//如果条件丢失，全部去掉
					iterator.remove();
					continue;
				}
				Iterator<BpmAgentConditionPo> conditionIterator = bpmAgentConditionPoList.iterator();
				while(conditionIterator.hasNext()){
					bpmAgentConditionPo = conditionIterator.next();
					condition = bpmAgentConditionPo.getCondition();
					boolean isJson = JacksonUtil.isJson(condition);
					if(isJson){
						// Conditions that are not JSON or fail against vars are removed from the
						// record's own condition list.
						passed = conditionCheck.check(condition, null, vars);
						if(!passed){
							conditionIterator.remove();
						}
					}else{
						conditionIterator.remove();
					}	
				}
			}else{
				// Any other agent type is removed.
				iterator.remove();
				continue;
			}
		}
		return bpmAgentList;
	}
}
