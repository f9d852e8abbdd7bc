package com.lc.ibps.bpmn.api.plugin.context;

/**
 * <pre>
 * 描述：插件解析器，把插件的JSON设置解析为流程定义中的插件XML
 * </pre>
 */
public interface IPluginParser {

	/**
	 * 解析插件的JSON设置
	 */
	void parse(String json);

	/**
	 * 解析结果的插件XML片段（bpm命名空间）
	 */
	String getPluginXml();

}
