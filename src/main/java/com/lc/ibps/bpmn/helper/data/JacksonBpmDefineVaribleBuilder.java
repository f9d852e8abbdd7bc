/*
 * Builds the flat node list that the variable picker reads. Each entry has an id from UniqueIdUtil
 * and a parentId that is 0 for roots or the root's id for children. The business-object entry, the
 * process variables and the constants are appended to a caller-owned list. Ids are regenerated on
 * every call, so they are not stable across requests.
 */
package com.lc.ibps.bpmn.helper.data;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 构建流程变量
 */
public class JacksonBpmDefineVaribleBuilder {

	/**
	 * 表单变量构建。
	 * 
	 * @param datas
	 * @param ext
	 */
	public static void buildBoVars(List<Map<String, Object>> datas, BpmProcExtendDefine ext) {
		// buildBo always returns a map holding saveMode, so the empty check does not depend on
		// whether a business object is bound.
		Map<String, Object> boMap = JacksonBpmDefineCommonBuilder.buildBo(ext);
		if (BeanUtils.isEmpty(boMap))
			return;
		Map<String, Object> boDataMap = new HashMap<String, Object>();
		boDataMap.put("id", UniqueIdUtil.getId());
		boDataMap.put("parentId", 0);
		// With no business object bound, both name and key are empty strings.
		boDataMap.put("name", boMap.containsKey("name") ? boMap.get("name") : "");
		boDataMap.put("attrType", "table");
		boDataMap.put("key", boMap.containsKey("code") ? boMap.get("code") : "");
		datas.add(boDataMap);
	}
	
	/**
	 * 流程变量构建。
	 * 
	 * @param datas
	 * @param ext
	 */
	public static void buildVars(List<Map<String, Object>> datas, BpmProcExtendDefine ext) {
		// 流程变量的构建。
		String flowId = UniqueIdUtil.getId();
		// The "流程变量" root is added even when the definition has no variables, so that group always
		// appears.
		Map<String, Object> var = new HashMap<String, Object>();
		var.put("id", flowId);
		var.put("parentId", 0);
		var.put("name", "流程变量");
		datas.add(var);
		List<Map<String, Object>> vars = JacksonBpmDefineCommonBuilder.buildVariables(ext.getVarList());
		if (BeanUtils.isEmpty(vars))
			return;
		Map<String, Object> varMap = null;
		for (int i = 0, size = vars.size(); i < size; i++) {
			varMap = vars.get(i);
			var = new HashMap<String, Object>();
			var.put("id", UniqueIdUtil.getId());
			// Each child points at the shared root id created above.
			var.put("parentId", flowId);
			var.put("name", varMap.get("name"));
			var.put("attrType", "var");
			var.put("key", varMap.get("key"));
			datas.add(var);
		}
	}

	/**
	 * 生成常量。
	 * 
	 * @param datas
	 */
	public static void buildBpmConstVars(List<Map<String, Object>> datas) {
		// One id is generated here and shared by the root and its three children, which link to
		// the root through it.
		String bpmConstantId = UniqueIdUtil.getId();
		datas.add(buildConstantRootVar(bpmConstantId));
		datas.add(buildConstantInstanceIdVar(bpmConstantId));
		datas.add(buildConstantFlowKeyVar(bpmConstantId));
		datas.add(buildConstantStarterVar(bpmConstantId));
	}

	/**
	 * A root entry has no key or attrType, only an id, a parentId of 0 and a display name.
	 */
	private static Map<String, Object> buildConstantRootVar(String bpmConstantId) {
		Map<String, Object> var = new HashMap<String, Object>();
		var.put("id", bpmConstantId);
		var.put("parentId", 0);
		var.put("name", "流程常量");
		return var;
	}

	private static Map<String, Object> buildConstantInstanceIdVar(String bpmConstantId) {
		Map<String, Object> var = new HashMap<String, Object>();
		var.put("id", UniqueIdUtil.getId());
		var.put("parentId", bpmConstantId);
		var.put("name", "流程实例ID");
		// The trailing-underscore key is what the entry exposes to the picker.
		var.put("key", "instanceId_");
		var.put("attrType", "bpmConstants");
		var.put("type", "string");
		return var;
	}

	private static Map<String, Object> buildConstantFlowKeyVar(String bpmConstantId) {
		Map<String, Object> var = new HashMap<String, Object>();
		var.put("id", UniqueIdUtil.getId());
		var.put("parentId", bpmConstantId);
		var.put("name", "流程定义Key");
		var.put("key", "flowKey_");
		var.put("attrType", "bpmConstants");
		var.put("type", "string");
		return var;
	}

	private static Map<String, Object> buildConstantStarterVar(String bpmConstantId) {
		Map<String, Object> var = new HashMap<String, Object>();
		var.put("id", UniqueIdUtil.getId());
		var.put("parentId", bpmConstantId);
		var.put("name", "发起人");
		// Unlike the other two constants, this key has no trailing underscore.
		var.put("key", "startUser");
		var.put("attrType", "bpmConstants");
		var.put("type", "string");
		return var;
	}
}
