package com.lc.ibps.bpmn.api.identity;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：执行人员插件，取得节点的执行人。
 * </pre>
 */
public interface IUserPluginQueryHelper {

	/**
	 * 执行插件上下文中的人员查询插件，返回合并后的身份。
	 */
	List<BpmIdentity> query(List<IBpmPluginContext> bpmPluginContexts, Map<String, Object> variables);

	/**
	 * 同 query，再展开为人员。
	 */
	List<Map<String, String>> queryUsers(List<IBpmPluginContext> bpmPluginContexts, Map<String, Object> variables);

	/**
	 * 用指定的人员计算插件按规则计算，再展开为人员。
	 */
	List<Map<String, String>> queryUser(IBpmUserCalcPlugin userQueryPlugin, List<UserAssignRule> userAssignRules,
			Map<String, Object> variables);
}
