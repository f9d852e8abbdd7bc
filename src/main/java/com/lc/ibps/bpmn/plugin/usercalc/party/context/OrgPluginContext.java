/*
 * Plugin context for computing the members of organizations. Because it is prototype scoped, each
 * lookup gets a fresh instance. It reports the ORG party type and sends execution to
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
 * 描述：组织成员计算的插件上下文（bpm:org）：orgIds 中各组织的成员。
 * </pre>
 */
@Component("orgPluginContext")
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class OrgPluginContext extends AbstractUserCalcPluginContext {

	@Override
	protected String getPluginType() {
		// Shares PartyCalcPlugin with the role and position contexts, so this type value is all
		// that tells them apart.
		return PartyType.ORG.getValue();
	}

	@Override
	public Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass() {
		return PartyCalcPlugin.class;
	}

}
