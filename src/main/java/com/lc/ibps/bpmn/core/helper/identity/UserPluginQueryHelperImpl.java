/*
 * Works out the people assigned to a process step by running user-calculation plugins and
 * collecting the `BpmIdentity` results they return. The results get display names from party
 * records, and the `queryUser*` methods then flatten them into user maps through
 * `BpmIdentityExtractService`. The "preview" and "runtimePreview" entries of the variables map
 * become thread-local flags on `AbstractUserCalcPlugin` while the plugins run. Each `finally`
 * block removes the flags its own method set. `queryUsersByConditions` always forces preview mode,
 * and it builds its rules from a JSON condition instead of plugin contexts.
 */
package com.lc.ibps.bpmn.core.helper.identity;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.identity.IUserPluginQueryHelper;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.factory.BpmPluginSessionFactory;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.core.util.UserAssignRuleQueryHelper;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;
import com.lc.ibps.bpmn.plugin.task.userassign.def.UserAssignPluginDefine;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class UserPluginQueryHelperImpl implements IUserPluginQueryHelper {

	@Override
	public List<BpmIdentity> query(List<IBpmPluginContext> bpmPluginContexts, Map<String, Object> variables) {
		// 返回值
		List<BpmIdentity> allBpmIdentities = new ArrayList<BpmIdentity>();
		// A null or empty context list returns a new mutable empty list before any thread-local
		// flag is touched.
		if (BeanUtils.isEmpty(bpmPluginContexts)) {
			return allBpmIdentities;
		}

		// 是否运行时预览模式
		boolean runtimePreview = false;
		if (BeanUtils.isNotEmpty(variables) && variables.containsKey("runtimePreview")
				&& BeanUtils.isNotEmpty(variables.get("runtimePreview"))) {
			// `Boolean.valueOf` on the string form is true only for "true" in any letter case, so
			// values such as "1" or "yes" leave preview off.
			runtimePreview = Boolean.valueOf(String.valueOf(variables.get("runtimePreview")));
		}
		if (runtimePreview) {
			// The flag is set only when true, and the finally block removes it only in that case,
			// so a value set earlier on this thread by a caller is left alone when the variable is
			// false.
			AbstractUserCalcPlugin.isRuntimePreViewModel.set(true);
		}

		// 是否预览模式
		boolean preview = false;
		if (BeanUtils.isNotEmpty(variables) && variables.containsKey("preview")
				&& BeanUtils.isNotEmpty(variables.get("preview"))) {
			preview = Boolean.valueOf(String.valueOf(variables.get("preview")));
		}
		if (preview) {
			AbstractUserCalcPlugin.isPreViewModel.set(true);
		}

		// The finally block clears the flags even when a plugin or the name lookup throws, so a
		// reused thread does not carry preview mode into later work.
		try {
			for (IBpmPluginContext pluginContext : bpmPluginContexts) {

				// 跳过非人员查询插件上下文
				if (!(pluginContext instanceof IUserQueryPluginContext)) {
					// Contexts that are not user-query contexts add nothing to the result.
					continue;
				}

				// The plugin bean is resolved per context from the class that context names, and a
				// fresh session is built each time from the same variables map.
				IBpmUserCalcPlugin userQueryPlugin = AppUtil
						.getBean(((IUserQueryPluginContext) pluginContext).getUserQueryPluginClass());
				BpmPluginSessionFactory bpmPluginSessionFactory = AppUtil
						.getBean(BpmPluginSessionFactory.class);
				BpmUserCalcPluginSession bpmUserCalcPluginSession = bpmPluginSessionFactory
						.buildBpmUserCalcPluginSession(variables);

				// 执行插件
				List<BpmIdentity> newBpmIdentities = userQueryPlugin
						.execute(bpmUserCalcPluginSession, pluginContext.getBpmPluginDefine());

				// 加入当前集合
				allBpmIdentities.addAll(newBpmIdentities);
			}

			// 设置名字
			if (BeanUtils.isNotEmpty(allBpmIdentities)) {
				// One id is collected per identity, duplicates included, so that names can be
				// fetched in a single batch call to `PartyUtil.findByIds` instead of one lookup
				// per identity.
				List<String> ids = new ArrayList<String>(allBpmIdentities.size());
				for (BpmIdentity identity : allBpmIdentities) {
					ids.add(identity.getId());
				}

				Map<String, PartyEntityPo> entityMap = PartyUtil.findByIds(ids);
				if (BeanUtils.isNotEmpty(entityMap)) {
					// 遍历返回值，设置名字
					for (BpmIdentity identity : allBpmIdentities) {
						// Identities with no matching party record keep whatever name their plugin
						// gave them.
						PartyEntityPo entityPo = entityMap.get(identity.getId());
						if (BeanUtils.isNotEmpty(entityPo)) {
							identity.setName(entityPo.getName());
						}
					}
				}
			}

		} finally {
			if (runtimePreview) {
				AbstractUserCalcPlugin.isRuntimePreViewModel.remove();
			}

			if (preview) {
				AbstractUserCalcPlugin.isPreViewModel.remove();
			}
		}
		return allBpmIdentities;
	}

	@Override
	public List<Map<String, String>> queryUsers(List<IBpmPluginContext> bpmPluginContexts,
			Map<String, Object> variables) {
		// Names are already filled by `query` before the identities are turned into user maps.
		List<BpmIdentity> bpmIdentities = query(bpmPluginContexts, variables);
		BpmIdentityExtractService bpmIdentityExtractService = AppUtil
				.getBean(BpmIdentityExtractService.class);
		return bpmIdentityExtractService.extractUser(bpmIdentities);
	}

	/**
	 * Unlike `query`, this method ignores any preview entry in the map and always runs the rules
	 * in preview mode.
	 */
	public List<Map<String, String>> queryUsersByConditions(String conditionJson, Map<String, Object> map) {
		AbstractUserCalcPlugin.isPreViewModel.set(true);
		UserAssignPluginContext context = AppUtil.getBean(UserAssignPluginContext.class);
		BpmIdentityExtractService bpmIdentityExtractService = AppUtil
				.getBean(BpmIdentityExtractService.class);
		BpmPluginSessionFactory bpmPluginSessionFactory = AppUtil
				.getBean(BpmPluginSessionFactory.class);
		BpmUserCalcPluginSession bpmUserCalcPluginSession = bpmPluginSessionFactory
				.buildBpmUserCalcPluginSession(map);
		try {
			// The parsed definition is cast to `UserAssignPluginDefine`, so the JSON must describe
			// a user-assignment plugin.
			context.parse(conditionJson);
			UserAssignPluginDefine userAssignDef = (UserAssignPluginDefine) context.getBpmPluginDefine();
			List<UserAssignRule> userAssignRuleList = userAssignDef.getRuleList();

			if (BeanUtils.isEmpty(userAssignRuleList)) {
				// Empty results are returned as the immutable `Collections.emptyList()`, while
				// `query` returns a mutable list.
				return Collections.emptyList();
			}
			// No party-name lookup happens on this path, so identities carry only the names the
			// rule query produced.
			List<BpmIdentity> identityList = UserAssignRuleQueryHelper.queryExtract(userAssignRuleList, bpmUserCalcPluginSession);
			if (BeanUtils.isEmpty(identityList)) {
				return Collections.emptyList();
			}
			
			return bpmIdentityExtractService.extractUser(identityList);
		} finally {
			AbstractUserCalcPlugin.isPreViewModel.remove();
		}
	}

	

	/**
	 * 查询人员运算插件的数据
	 */
	public List<BpmIdentity> query(IBpmUserCalcPlugin userQueryPlugin, List<UserAssignRule> userAssignRules,
			Map<String, Object> variables) {
		
		// 返回值
		List<BpmIdentity> allBpmIdentities = new ArrayList<BpmIdentity>();
		// An empty rule list returns before the preview flags are read or set.
		if (BeanUtils.isEmpty(userAssignRules)) {
			return allBpmIdentities;
		}

		// 是否运行时预览模式
		boolean runtimePreview = false;
		if (BeanUtils.isNotEmpty(variables) && variables.containsKey("runtimePreview")
				&& BeanUtils.isNotEmpty(variables.get("runtimePreview"))) {
			runtimePreview = Boolean.valueOf(String.valueOf(variables.get("runtimePreview")));
		}
		if (runtimePreview) {
			AbstractUserCalcPlugin.isRuntimePreViewModel.set(true);
		}

		// 是否预览模式
		boolean preview = false;
		if (BeanUtils.isNotEmpty(variables) && variables.containsKey("preview")
				&& BeanUtils.isNotEmpty(variables.get("preview"))) {
			preview = Boolean.valueOf(String.valueOf(variables.get("preview")));
		}
		if (preview) {
			AbstractUserCalcPlugin.isPreViewModel.set(true);
		}

		// Here a single given plugin runs all the rules in one `run` call, instead of one
		// `execute` per context.
		try {
			BpmPluginSessionFactory bpmPluginSessionFactory = AppUtil
					.getBean(BpmPluginSessionFactory.class);
			BpmUserCalcPluginSession bpmUserCalcPluginSession = bpmPluginSessionFactory
					.buildBpmUserCalcPluginSession(variables);

			// 执行插件
			List<BpmIdentity> newBpmIdentities = userQueryPlugin.run(bpmUserCalcPluginSession,
					userAssignRules);

			// 加入当前集合
			allBpmIdentities.addAll(newBpmIdentities);

			// Names are looked up one identity at a time by type and id, and every identity's name
			// is overwritten with whatever `PartyUtil.get` returns.
			if (BeanUtils.isNotEmpty(allBpmIdentities)) {
				// 遍历返回值，设置名字
				for (BpmIdentity identity : allBpmIdentities) {
					identity.setName(PartyUtil.get(identity.getType(), identity.getId()));
				}
			}

		} finally {
			if (runtimePreview) {
				AbstractUserCalcPlugin.isRuntimePreViewModel.remove();
			}

			if (preview) {
				AbstractUserCalcPlugin.isPreViewModel.remove();
			}
		}
		return allBpmIdentities;
	}

	@Override
	public List<Map<String, String>> queryUser(IBpmUserCalcPlugin userQueryPlugin, List<UserAssignRule> userAssignRules,
			Map<String, Object> variables) {
		// This is the rule-based counterpart of `queryUsers`: it resolves the identities first,
		// then extracts user maps from them.
		List<BpmIdentity> bpmIdentities = query(userQueryPlugin, userAssignRules, variables);
		BpmIdentityExtractService bpmIdentityExtractService = AppUtil
				.getBean(BpmIdentityExtractService.class);
		return bpmIdentityExtractService.extractUser(bpmIdentities);
	}

}
