/*
 * Read-only view of a process variable's definition: name, key, data type, default value, required
 * flag and the node it belongs to, if any.
 */
package com.lc.ibps.bpmn.api.model.define;

/**
 * <pre>
 * 描述：流程变量定义
 * </pre>
 */
public interface IBpmVariableDefine {

	String getName();

	String getKey();

	/** 数据类型：string、int、double、date... */
	String getDataType();

	boolean isRequired();

	String getDefaultVal();

	String getDescription();

	/** 变量所属节点，流程级变量为空 */
	String getNodeId();

}
