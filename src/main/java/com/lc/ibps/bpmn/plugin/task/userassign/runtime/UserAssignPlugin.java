/*
 * Computes a node's users from its user-assignment rules. The plugin definition passed in is cast
 * to UserAssignPluginDefine. Its rule list and the session go to
 * UserAssignRuleQueryHelper.queryExtract, and that result is returned unchanged.
 */
package com.lc.ibps.bpmn.plugin.task.userassign.runtime;

import java.util.List;

import org.springframework.stereotype.Service;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.core.util.UserAssignRuleQueryHelper;
import com.lc.ibps.bpmn.plugin.task.userassign.def.UserAssignPluginDefine;

/**
 * <pre>
 * 描述：节点人员分配插件（bpm:userAssign）的运行：按插件定义中的人员分配规则计算节点的人员。
 * </pre>
 */
@Service
public class UserAssignPlugin extends AbstractUserCalcPlugin {

	@Override
	public List<BpmIdentity> execute(BpmUserCalcPluginSession session, Object pluginDefine) {
		// A definition of any other type fails here with a ClassCastException.
		return UserAssignRuleQueryHelper.queryExtract(((UserAssignPluginDefine) pluginDefine).getRuleList(), session);
	}

}
