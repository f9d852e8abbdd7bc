package com.lc.ibps.bpmn.api.plugin.context;

import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;

/**
 * <pre>
 * 描述：人员查询插件上下文，指明计算人员的插件
 * </pre>
 */
public interface IUserQueryPluginContext extends IBpmPluginContext {

	/**
	 * 计算人员的插件类（Spring bean）
	 */
	Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass();

}
