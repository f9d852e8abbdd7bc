/*
 * Start command that names the definition to start by one of three ids: definition id, flow key or
 * engine definition id.
 */
package com.lc.ibps.bpmn.api.cmd;

/**
 * <pre>
 * 描述：启动流程实例的命令；流程定义由定义ID、定义key或引擎定义ID之一指定。
 * </pre>
 */
public interface ProcInstCmd extends ActionCmd {

	String getProcDefId();

	String getFlowKey();

	String getBpmnDefId();
}
