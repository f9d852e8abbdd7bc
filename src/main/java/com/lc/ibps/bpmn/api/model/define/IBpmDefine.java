package com.lc.ibps.bpmn.api.model.define;

/**
 * <pre>
 * 描述：流程定义记录（设计器XML、引擎BPMN、部署信息）
 * </pre>
 */
public interface IBpmDefine {

	String getDefId();

	String getDefKey();

	String getName();

	/** 设计器XML */
	String getDefXml();

	void setDefXml(String defXml);

	/** 引擎使用的BPMN XML */
	String getBpmnXml();

	/** 引擎部署ID */
	String getBpmnDeployId();

	/** 外部子流程所属的父流程定义ID */
	String getParentDefId();

	/** 状态：draft、deploy、forbidden... */
	String getStatus();

	/** 测试状态：test、run */
	String getTestStatus();

}
