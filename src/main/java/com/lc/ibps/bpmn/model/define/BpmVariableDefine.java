/*
 * Plain holder for one process variable definition: its name, key, data type, required flag,
 * default value, description and owning node.
 */
package com.lc.ibps.bpmn.model.define;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;

/**
 * <pre>
 * 描述：流程变量定义
 * </pre>
 */
public class BpmVariableDefine implements IBpmVariableDefine {

	private String name;
	private String key;
	private String dataType;
	/**
	 * Primitive boolean, so an unset flag reads as false, meaning not required.
	 */
	private boolean required;
	/**
	 * The default value is kept as a string whatever the data type; nothing here converts it.
	 */
	private String defaultVal;
	private String description;
	/**
	 * BpmProcExtendDefine.getVarList(nodeId) matches against this node ID, so a variable with a
	 * null node ID is never returned by that lookup.
	 */
	private String nodeId;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public String getDefaultVal() {
		return defaultVal;
	}

	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

}
