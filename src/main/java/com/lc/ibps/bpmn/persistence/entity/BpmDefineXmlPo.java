/*
 * Holds the designer XML and the engine XML of a process definition under the definition's id.
 * BpmDefinePo creates it on demand and copies it field by field when cloned.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：流程定义XML
 * </pre>
 */
public class BpmDefineXmlPo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 流程定义ID */
	private String id;
	/** 设计器XML */
	private String defXml;
	/** 引擎BPMN XML */
	private String bpmnXml;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefXml() {
		return defXml;
	}

	public void setDefXml(String defXml) {
		this.defXml = defXml;
	}

	public String getBpmnXml() {
		return bpmnXml;
	}

	public void setBpmnXml(String bpmnXml) {
		this.bpmnXml = bpmnXml;
	}
}
