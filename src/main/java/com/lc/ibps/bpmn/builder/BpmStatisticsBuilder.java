/*
 * Adds employee names to pending-task statistics rows. The distinct employee IDs go to one
 * PartyUtil.findNamesByIds call, each row takes its name from the map, and the same list object is
 * returned.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程图统计
 */
public class BpmStatisticsBuilder {
	
	public static List<PandingStatVO> build(List<PandingStatVO> list){
		Set<String> idSet = new HashSet<String>();
		for (PandingStatVO stat : list) {
			idSet.add(stat.getEmployeeId());
		}
		Map<String, String> nameMap = PartyUtil.findNamesByIds(new ArrayList<String>(idSet));
		//设置用户名称
		for (PandingStatVO stat : list) {
			stat.setName(nameMap.get(stat.getEmployeeId()));
		}
		return list;
	}
}
