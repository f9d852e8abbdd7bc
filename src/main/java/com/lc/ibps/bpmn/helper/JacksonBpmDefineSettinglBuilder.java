/*
 * Parses the stored settings JSON into a recursive map and hands the same map to the global and
 * node setting builders, then puts both results on one BpmDefineSetting.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.helper.setting.JacksonBpmDefineGlobalSettinglBuilder;
import com.lc.ibps.bpmn.helper.setting.JacksonBpmDefineNodeSettinglBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;

import java.util.List;
import java.util.Map;

/**
 * 构建流程设置对象。
 * 
 */
public class JacksonBpmDefineSettinglBuilder {
	/**
	 * 构建流程设置对象。
	 * 
	 * @param json
	 * @return
	 */
	public static BpmDefineSetting build(String json) {
		BpmDefineSetting setting = new BpmDefineSetting();
		if (BeanUtils.isEmpty(json)) {
			// Empty input gives a fresh setting on which neither global nor nodes is set.
			return setting;
		}
		
		Map<String, Object> settingMap = JacksonUtil.toMapRecursion(json);
		
		//生成全局变量。
		BpmDefineGlobal global = JacksonBpmDefineGlobalSettinglBuilder.buildGlobal(settingMap);
		setting.setGlobal(global);

		// 节点。
		List<BpmDefineNode> nodes = JacksonBpmDefineNodeSettinglBuilder.buildNodes(settingMap);
		setting.setNodes(nodes);

		return setting;
	}
}
