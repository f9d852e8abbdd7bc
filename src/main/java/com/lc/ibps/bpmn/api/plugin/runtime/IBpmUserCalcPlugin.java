package com.lc.ibps.bpmn.api.plugin.runtime;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;

import java.util.List;

/**
 * <pre>
 * 描述：人员计算插件
 * </pre>
 */
public interface IBpmUserCalcPlugin {

	/**
	 * 按插件定义计算人员
	 */
	List<BpmIdentity> execute(BpmUserCalcPluginSession session, Object pluginDefine);

	/**
	 * 按人员分配规则计算人员
	 */
	List<BpmIdentity> run(BpmUserCalcPluginSession session, List<UserAssignRule> userAssignRules);

}
