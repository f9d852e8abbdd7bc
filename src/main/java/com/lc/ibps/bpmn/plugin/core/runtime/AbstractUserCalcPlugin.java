/*
 * Base class for user-calculation plugins. run passes the rules and session to
 * UserAssignRuleQueryHelper, and the two helper methods read the per-thread preview flags.
 */
package com.lc.ibps.bpmn.plugin.core.runtime;

import java.util.List;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.util.UserAssignRuleQueryHelper;

/**
 * <pre>
 * 描述：人员计算插件的基类：按规则计算（run）交给 UserAssignRuleQueryHelper；
 * 当前线程的预览模式由 UserPluginQueryHelperImpl 设置：
 * 预览（设计时预览，没有运行中的实例）与运行时预览（办理前预览后续节点的人员），
 * 两种模式下与实例相关的人员（发起人、上一步执行人）取当前用户。
 * </pre>
 */
public abstract class AbstractUserCalcPlugin implements IBpmUserCalcPlugin {

	/** 预览模式 */
	public static final ThreadLocal<Boolean> isPreViewModel = new ThreadLocal<Boolean>();
	/** 运行时预览模式 */
	public static final ThreadLocal<Boolean> isRuntimePreViewModel = new ThreadLocal<Boolean>();

	@Override
	public List<BpmIdentity> run(BpmUserCalcPluginSession session, List<UserAssignRule> userAssignRules) {
		return UserAssignRuleQueryHelper.queryExtract(userAssignRules, session);
	}

	/**
	 * Boolean.TRUE.equals treats an unset flag (null) as false without unboxing. A flag that is
	 * set and never removed stays visible to later work on the same pooled thread.
	 */
	protected boolean isPreview() {
		return Boolean.TRUE.equals(isPreViewModel.get());
	}

	protected boolean isRuntimePreview() {
		return Boolean.TRUE.equals(isRuntimePreViewModel.get());
	}

}
