/*
 * Resolves executor display names on task change-assign records. The list method sends the
 * distinct executor IDs to PartyUtil.findNamesByIds once and copies the names back. The
 * single-record method asks PartyUtil.get for one employee name.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务变更指派数据建造器。
 */
public class BpmTaskChangeAssignBuilder {

	public static void build(List<BpmTaskChangeAssignPo> bpmTaskChangeAssignList){
		if(BeanUtils.isEmpty(bpmTaskChangeAssignList)){
			return;
		}
		
		// Duplicates collapse here, so ten records shared by two executors make a lookup of two
		// IDs.
		Set<String> idSet = new HashSet<String>();//为了去除重复的ID。
		for (BpmTaskChangeAssignPo bpmTaskChangeAssign : bpmTaskChangeAssignList) {
			idSet.add(bpmTaskChangeAssign.getExecutor());
		}
		Map<String, String> nameMap = PartyUtil.findNamesByIds(new ArrayList<String>(idSet));
		//设置用户名称
		for (BpmTaskChangeAssignPo bpmTaskChangeAssign : bpmTaskChangeAssignList) {
			// An executor missing from nameMap gets a null name, not an empty string.
			bpmTaskChangeAssign.setExecutorName(nameMap.get(bpmTaskChangeAssign.getExecutor()));
		}
	}
	public static void build(BpmTaskChangeAssignPo bpmTaskChangeAssign){
		if(BeanUtils.isEmpty(bpmTaskChangeAssign)){
			return;
		}
		
		//设置用户为姓名
		bpmTaskChangeAssign.setExecutorName(PartyUtil.get(PartyType.EMPLOYEE.getValue(), bpmTaskChangeAssign.getExecutor()));
	}
}
