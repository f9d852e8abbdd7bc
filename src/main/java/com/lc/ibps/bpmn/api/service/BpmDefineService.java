/*
 * Looks up process definitions by platform id, by key for the main version with optional XML data,
 * or by engine definition id.
 */
package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.define.IBpmDefine;

/**
 * <pre>
 * 描述：流程定义服务
 * </pre>
 */
public interface BpmDefineService {

	IBpmDefine getBpmDefinitionByDefId(String defId);

	/**
	 * 按key取主版本流程定义
	 */
	IBpmDefine getBpmDefinitionByDefKey(String defKey);

	/**
	 * 按key取主版本流程定义，needData为真时带定义XML
	 */
	IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean needData);

	/**
	 * 按引擎的流程定义ID取流程定义
	 */
	IBpmDefine getByBpmnDefId(String bpmnDefId);

}
