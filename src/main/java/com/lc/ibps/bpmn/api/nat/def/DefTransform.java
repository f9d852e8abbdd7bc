package com.lc.ibps.bpmn.api.nat.def;

/**
 * <pre>
 * 描述：设计器XML到流程引擎BPMN XML的转换
 * </pre>
 */
public interface DefTransform {

	/**
	 * 将设计器XML转换为引擎可部署的BPMN XML
	 *
	 * @param defKey 流程定义key，作为流程id
	 * @param name 流程名称
	 * @param defXml 设计器XML
	 * @return BPMN XML
	 */
	String convert(String defKey, String name, String defXml);

}
