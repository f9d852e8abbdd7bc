/*
 * Turns a process definition into the designer's data. build and buildMap produce the same map,
 * holding "global" from the global builder and "nodes" from the node builder; build also
 * serializes it to JSON. buildFormVars and buildFormVarMaps produce a flat variable tree in a
 * fixed order: the business-object entry, then the process-variable root and its children, then
 * the constants root and its children. The extend definition is cast to BpmProcExtendDefine, so it
 * must be that class.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.helper.data.JacksonBpmDefineGlobalBuilder;
import com.lc.ibps.bpmn.helper.data.JacksonBpmDefineNodeBuilder;
import com.lc.ibps.bpmn.helper.data.JacksonBpmDefineVaribleBuilder;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 构建流程定义数据。
 * 
 */
public class JacksonBpmDefineDataBuilder {
	/**
	 * 把ProcessDefine转换成Json
	 * 
	 * @param defId
	 * @param procDef
	 * @return
	 */
	public static String build(String defId, IBpmProcDefine<IBpmProcExtendDefine> procDef) {
		Map<String, Object> data = new HashMap<>();

		Map<String, Object> global = JacksonBpmDefineGlobalBuilder.buildGlobal(procDef);
		data.put("global", global);
		// The node list comes from the definition's node defines, with the last two arguments
		// passed as null.
		List<Map<String, Object>> nodes = JacksonBpmDefineNodeBuilder.buildNodes(defId, procDef.getBpmNodeDefineList(), null, null);
		data.put("nodes", nodes);
		return JacksonUtil.toJsonString(data);
	}

	/**
	 * Holds the same content as build, returned as a map so callers can change it before
	 * serializing.
	 */
	public static Map<String, Object> buildMap(String defId, IBpmProcDefine<IBpmProcExtendDefine> procDef) {
		Map<String, Object> data = new HashMap<>();
		Map<String, Object> global = JacksonBpmDefineGlobalBuilder.buildGlobal(procDef);
		data.put("global", global);
		List<Map<String, Object>> nodes = JacksonBpmDefineNodeBuilder.buildNodes(defId, procDef.getBpmNodeDefineList(), null, null);
		data.put("nodes", nodes);
		return data;
	}

	/**
	 * 构建获取表单变量。
	 * 
	 * @param procDef
	 * @return
	 */
	public static String buildFormVars(IBpmProcDefine<IBpmProcExtendDefine> procDef) {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		// The cast throws ClassCastException if the extend definition is some other
		// implementation.
		BpmProcExtendDefine ext = (BpmProcExtendDefine) procDef.getBpmProcExtendDefine();
		//构建表单变量。
		JacksonBpmDefineVaribleBuilder.buildBoVars(datas, ext);
		//流程变量的构建。
		JacksonBpmDefineVaribleBuilder.buildVars(datas, ext);
		//构建常量变量。
		JacksonBpmDefineVaribleBuilder.buildBpmConstVars(datas);

		// Each entry links to its parent through parentId, with 0 marking a root. Callers rebuild
		// the tree from that link, not from list position.
		return JacksonUtil.toJsonString(datas);
	}

	/**
	 * 构建获取表单变量。
	 * 
	 * @param procDef
	 * @return
	 */
	public static List<Map<String, Object>> buildFormVarMaps(IBpmProcDefine<IBpmProcExtendDefine> procDef) {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		BpmProcExtendDefine ext = (BpmProcExtendDefine) procDef.getBpmProcExtendDefine();
		//构建表单变量。
		JacksonBpmDefineVaribleBuilder.buildBoVars(datas, ext);
		//流程变量的构建。
		JacksonBpmDefineVaribleBuilder.buildVars(datas, ext);
		//构建常量变量。
		JacksonBpmDefineVaribleBuilder.buildBpmConstVars(datas);
		return datas;
	}
}
