/*
 * Prototype-scoped plugin context for computing users. It reports the fixed plugin type user and
 * sends execution to UserCalcPlugin, which chooses users according to the source setting.
 */
package com.lc.ibps.bpmn.plugin.usercalc.user.context;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.user.runtime.UserCalcPlugin;

/**
 * <pre>
 * 描述：用户计算的插件上下文（bpm:user）：source 为 start（发起人）、prev（上一步执行人）
 * 或 spec（userIds 中的用户）。
 * </pre>
 */
@Component("userPluginContext")
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UserPluginContext extends AbstractUserCalcPluginContext {

	@Override
	protected String getPluginType() {
		// A literal, unlike the party contexts, which take their type value from PartyType.
		return "user";
	}

	@Override
	public Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass() {
		return UserCalcPlugin.class;
	}

}
