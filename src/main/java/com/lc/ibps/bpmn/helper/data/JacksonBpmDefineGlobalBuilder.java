/*
 * Builds the "global" section of a process definition's data from its extend definition. It
 * gathers the definition key, the business-object summary, the start and instance forms, the
 * form-opinion settings, the variables, the extend attributes and the process-notify
 * subscriptions. Form maps and variables come from JacksonBpmDefineCommonBuilder. The two forms
 * read permissions under different rights types, "flow" and "inst".
 */
package com.lc.ibps.bpmn.helper.data;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.plugin.execution.procnotify.context.ProcNotifyPluginContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成流程全局变量。
 */
public class JacksonBpmDefineGlobalBuilder {
	/**
	 * 构建全局变量。
	 * 
	 * @param procDef
	 * @return
	 */
	public static Map<String, Object> buildGlobal(IBpmProcDefine<IBpmProcExtendDefine> procDef) {
		Map<String, Object> global = new HashMap<String, Object>();
		BpmProcExtendDefine ext = (BpmProcExtendDefine) procDef.getBpmProcExtendDefine();
		// 流程全局基本信息。
		global.put("id", procDef.getProcDefineKey());
		// 流程业务对象数据。
		Map<String, Object> boMap = JacksonBpmDefineCommonBuilder.buildBo(ext);
		global.put("bo", boMap);
		// 流程起始表单。
		Map<String, Object> extFormMap = JacksonBpmDefineCommonBuilder.buildFlowExtForm(procDef.getProcDefineId(), ext.getGlobalForm());
		global.put("form", extFormMap);
		// 流程实例表单
		Map<String, Object> formMap = JacksonBpmDefineCommonBuilder.buildFlowForm(procDef.getProcDefineId(), null, "inst", ext.getInstForm());

		global.put("instForm", formMap);
		// 表单意见的配置
		Map<String, Object> opinions = buildFormOpinions(ext.getFormOpinionList());
		global.put("formOpinions", opinions);
		// 流程变量的构建。
		List<Map<String, Object>> vars = JacksonBpmDefineCommonBuilder.buildVariables(ext.getVarList());
		global.put("variables", vars);
		global.put("attributes", ext.getExtendAttributes());
		//流程订阅
		List<Map> procNotify = buildProcNotify(ext);
		global.put("procNotify", procNotify);
		
		return global;
	}

	/**
	 * 生成表单的json数据。
	 * 
	 * @param list
	 * @return
	 */
	private static Map<String, Object> buildFormOpinions(List<ProcFormOpinion> list) {
		Map<String, Object> opinions = new HashMap<String, Object>();
		if (BeanUtils.isEmpty(list))
			return opinions;

		for (ProcFormOpinion procFormOpinion : list) {
			Map<String, Object> procFormOpinionObject = new HashMap<String, Object>();
			String nodeId = procFormOpinion.getNodeId();
			List<String> nodeIds;
			// A nodeId that is not a JSON array, including null, gives an empty node list, not an
			// error.
			if (JacksonUtil.isJsonArray(nodeId)) {
				nodeIds = JacksonUtil.getDTOList(procFormOpinion.getNodeId(), String.class);
			} else {
				nodeIds = new ArrayList<String>();
			}
			procFormOpinionObject.put("nodeId", nodeIds);
			// A missing hide flag counts as true.
			procFormOpinionObject.put("bpmOpinionHide", procFormOpinion.getBpmOpinionHide() == null ? true : procFormOpinion.getBpmOpinionHide().booleanValue());
			opinions.put(procFormOpinion.getName(), procFormOpinionObject);
		}
		return opinions;
	}
	
	/**
	 * Returns an empty list when the plugin context is absent, when its JSON is blank, or when the
	 * JSON parses to an empty list. Callers always get a list.
	 */
	private static List<Map> buildProcNotify(BpmProcExtendDefine ext){
		ProcNotifyPluginContext procNotifyPluginContext = ext.getBpmPluginContext(ProcNotifyPluginContext.class);
		if(BeanUtils.isEmpty(procNotifyPluginContext)){
			return new ArrayList<Map>();
		}
		String json = procNotifyPluginContext.getJson();
		if(StringUtil.isBlank(json)){
			return new ArrayList<Map>();
		}
		List<Map> list = JacksonUtil.getDTOList(json, Map.class);
		if(BeanUtils.isEmpty(list)){
			return new ArrayList<Map>();
		}
		return list;
	}
	
	
}
