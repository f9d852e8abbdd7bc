package com.lc.ibps.bpmn.core.engine.def.handler;

import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;

/**
 * <pre>
 * 描述：按插件类型取插件解析器。
 * 插件类型 xxx 的解析器是名为 xxxPluginContext 的 bean（如 userAssign → userAssignPluginContext，
 * service → servicePluginContext）；解析器有状态，应为 prototype 作用域，每次取得新的实例。
 * </pre>
 */
@Component
public class PluginContextContainer {

	private static final String BEAN_SUFFIX = "PluginContext";

	/**
	 * 取插件类型的解析器。
	 *
	 * @param pluginType 插件类型
	 * @return 插件解析器
	 */
	public IPluginParser getPluginParse(String pluginType) {
		if (StringUtil.isBlank(pluginType)) {
			throw new ProcessDefException("没有指定插件类型！");
		}
		Object bean = AppUtil.getBean(pluginType + BEAN_SUFFIX);
		if (!(bean instanceof IPluginParser)) {
			throw new ProcessDefException("插件类型【" + pluginType + "】没有解析器！");
		}
		return (IPluginParser) bean;
	}

}
