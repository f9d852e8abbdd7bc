/*
 * Computes the identities for a node from its assignment rules. queryExtract groups the rules by
 * group number in ascending order and, within a group, merges without duplicates the results of
 * every rule whose condition holds. The first group with a non-empty result wins. calc runs a
 * rule's plugin contexts in order and merges each step by its logicCal, comparing identities by a
 * type:id key.
 */
package com.lc.ibps.bpmn.plugin.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.identity.IConditionCheck;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.def.UserCalcPluginDefine;

/**
 * <pre>
 * 描述：按人员分配规则计算人员。
 * 规则按批次号从小到大分组；一组中条件成立（条件为空即成立，否则按 IConditionCheck 判断流程变量）的规则
 * 各自计算后合并，第一个算出人员的批次即为结果，后面的批次不再计算。
 * 一条规则中的人员计算依次执行，按各自的 logicCal 与前面的结果合并：or 并集，and 交集，exclude 排除。
 * </pre>
 */
public final class UserAssignRuleQueryHelper {

	private UserAssignRuleQueryHelper() {
	}

	public static List<BpmIdentity> queryExtract(List<UserAssignRule> userAssignRules, BpmUserCalcPluginSession session) {
		if (BeanUtils.isEmpty(userAssignRules)) {
			return new ArrayList<BpmIdentity>();
		}
		// TreeMap visits group numbers in ascending order, and rules keep their list order within
		// a group.
		Map<Integer, List<UserAssignRule>> groups = new TreeMap<Integer, List<UserAssignRule>>();
		for (UserAssignRule rule : userAssignRules) {
			groups.computeIfAbsent(rule.getGroupNo(), k -> new ArrayList<UserAssignRule>()).add(rule);
		}
		for (List<UserAssignRule> group : groups.values()) {
			Map<String, BpmIdentity> result = new LinkedHashMap<String, BpmIdentity>();
			for (UserAssignRule rule : group) {
				if (isValid(rule, session)) {
					for (BpmIdentity identity : calc(rule, session)) {
						// putIfAbsent keeps the first identity met for a key, so a person produced
						// by two rules appears once, at its first position.
						result.putIfAbsent(key(identity), identity);
					}
				}
			}
			// An empty group falls through. With groups 1 and 2, if group 1 yields nobody, group
			// 2's result is returned, and if both are empty the empty list below is returned.
			if (!result.isEmpty()) {
				return new ArrayList<BpmIdentity>(result.values());
			}
		}
		return new ArrayList<BpmIdentity>();
	}

	private static boolean isValid(UserAssignRule rule, BpmUserCalcPluginSession session) {
		String condition = rule.getCondition();
		if (StringUtil.isBlank(condition)) {
			return true;
		}
		// The condition is checked against the session's variables, and the second argument is
		// passed as null.
		return AppUtil.getBean(IConditionCheck.class).check(condition, null, session.getVariables());
	}

	private static List<BpmIdentity> calc(UserAssignRule rule, BpmUserCalcPluginSession session) {
		Map<String, BpmIdentity> result = null;
		for (IBpmPluginContext context : rule.getCalcPluginContextList()) {
			if (!(context instanceof IUserQueryPluginContext)) {
				continue;
			}
			IBpmUserCalcPlugin plugin = AppUtil.getBean(((IUserQueryPluginContext) context).getUserQueryPluginClass());
			Object define = context.getBpmPluginDefine();
			List<BpmIdentity> identities = plugin.execute(session, define);
			String logicCal = define instanceof UserCalcPluginDefine ? ((UserCalcPluginDefine) define).getLogicCal()
					: UserCalcPluginDefine.LOGIC_OR;
			// The first plugin that runs seeds the result: exclude leaves it empty, and any other
			// mode copies its identities.
			if (result == null) {
				result = new LinkedHashMap<String, BpmIdentity>();
				if (!UserCalcPluginDefine.LOGIC_EXCLUDE.equals(logicCal)) {
					putAll(result, identities);
				}
			} else if (UserCalcPluginDefine.LOGIC_AND.equals(logicCal)) {
				// Working on keySet removes entries from the map itself. For example, A or {u1,u2}
				// followed by B and {u2,u3} leaves {u2}, and then C exclude {u2} leaves nothing.
				result.keySet().retainAll(keys(identities));
			} else if (UserCalcPluginDefine.LOGIC_EXCLUDE.equals(logicCal)) {
				result.keySet().removeAll(keys(identities));
			} else {
				// or and any unrecognised mode both add as a union.
				putAll(result, identities);
			}
		}
		// A rule with no user-query contexts yields an empty list rather than null.
		return result == null ? new ArrayList<BpmIdentity>() : new ArrayList<BpmIdentity>(result.values());
	}

	private static void putAll(Map<String, BpmIdentity> result, List<BpmIdentity> identities) {
		for (BpmIdentity identity : identities) {
			result.putIfAbsent(key(identity), identity);
		}
	}

	private static Set<String> keys(List<BpmIdentity> identities) {
		Map<String, BpmIdentity> map = new LinkedHashMap<String, BpmIdentity>();
		putAll(map, identities);
		return map.keySet();
	}

	private static String key(BpmIdentity identity) {
		// Type user with id u1 gives user:u1, and string concatenation turns a null type or id
		// into the text null.
		return identity.getType() + ":" + identity.getId();
	}

}
