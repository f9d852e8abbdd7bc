package com.lc.ibps.bpmn.api.plugin.context;

/**
 * <pre>
 * 描述：节点或流程上的插件上下文，持有插件解析后的定义
 * </pre>
 */
public interface IBpmPluginContext {

	/**
	 * 插件定义（由具体插件解析得到）
	 */
	Object getBpmPluginDefine();

}
