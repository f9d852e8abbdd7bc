/*
 * Expands groups into users. The definition's plugin type serves as the group type and selects the
 * setting named type plus Ids, which holds a comma-separated list of group IDs. Each nonblank ID
 * becomes a party identity tagged with that group type. The whole list then goes to the
 * BpmIdentityExtractService bean, whose result is returned.
 */
package com.lc.ibps.bpmn.plugin.usercalc.party.runtime;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.plugin.core.def.UserCalcPluginDefine;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;

/**
 * <pre>
 * 描述：组成员计算（角色、组织、岗位）：插件类型即组的类型，设置 类型+Ids（如 roleIds）列出组ID（逗号分隔），
 * 结果为这些组的成员（由组织服务展开为用户）。
 * </pre>
 */
@Service
public class PartyCalcPlugin extends AbstractUserCalcPlugin {

	@Override
	public List<BpmIdentity> execute(BpmUserCalcPluginSession session, Object pluginDefine) {
		UserCalcPluginDefine define = (UserCalcPluginDefine) pluginDefine;
		String groupType = define.getPluginType();
		// For example, a plugin type of role reads the setting roleIds.
		String groupIds = define.getSetting(groupType + "Ids");
		List<BpmIdentity> parties = new ArrayList<BpmIdentity>();
		// A blank or missing setting leaves the list empty, and that empty list still goes to the
		// extract service.
		if (StringUtil.isNotBlank(groupIds)) {
			for (String groupId : groupIds.split(",")) {
				// Skips empty items, so "r1,,r2" yields the parties r1 and r2; spaces around each
				// ID are trimmed off below.
				if (StringUtil.isBlank(groupId)) {
					continue;
				}
				DefaultBpmIdentity party = new DefaultBpmIdentity(groupId.trim(), null, BpmIdentity.TYPE_PARTY, null,
						null, null);
				party.setGroupType(groupType);
				parties.add(party);
			}
		}
		// The service is fetched from the application context on every call instead of being
		// injected.
		return AppUtil.getBean(BpmIdentityExtractService.class).extractBpmIdentity(parties);
	}

}
