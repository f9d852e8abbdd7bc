/*
 * Plugin context for computing the members of positions. Because it is prototype scoped, each
 * lookup gets a fresh instance. It reports the POSITION party type and sends execution to
 * PartyCalcPlugin, which builds its setting key from the definition's plugin type followed by Ids.
 */
package com.lc.ibps.bpmn.plugin.usercalc.party.context;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractUserCalcPluginContext;
import com.lc.ibps.bpmn.plugin.usercalc.party.runtime.PartyCalcPlugin;

/**
 * <pre>
 * 描述：岗位成员计算的插件上下文（bpm:position）：positionIds 中各岗位的成员。
 * </pre>
 */
@Component("positionPluginContext")
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class PositionPluginContext extends AbstractUserCalcPluginContext {

	@Override
	protected String getPluginType() {
		// Shares PartyCalcPlugin with the org and role contexts, so this type value is all that
		// tells them apart.
		return PartyType.POSITION.getValue();
	}

	@Override
	public Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass() {
		return PartyCalcPlugin.class;
	}

}
