/*
 * Engine-side definition operations: deploy BPMN XML to get a deployment id, turn that id into a
 * definition id, rewrite deployed XML, fetch the converter, and suspend or activate a definition.
 * deploy declares UnsupportedEncodingException, so its callers must handle that exception.
 */
package com.lc.ibps.bpmn.api.nat.def;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * <pre>
 * 描述：流程引擎的流程定义服务
 * </pre>
 */
public interface NatProDefineService {

	/**
	 * 部署流程定义
	 *
	 * @return 部署ID
	 */
	String deploy(String category, String name, String bpmnXml) throws UnsupportedEncodingException;

	/**
	 * 取部署产生的流程定义ID
	 */
	String getProcessDefinitionIdByDeployId(String deployId);

	/**
	 * 将BPMN XML写入已有的部署
	 */
	void writeDefXml(String deployId, String bpmnXml);

	/**
	 * 设计器XML的转换器
	 */
	DefTransform getDefTransform();

	void suspendProcessDefinitionById(String bpmnDefId, boolean suspendProcessInstances, Date suspensionDate);

	void activateProcessDefinitionById(String bpmnDefId, boolean activateProcessInstances, Date activationDate);

}
