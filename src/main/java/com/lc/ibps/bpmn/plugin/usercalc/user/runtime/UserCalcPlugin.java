/*
 * Resolves a node's users from the definition's source setting. The value start takes the process
 * variable startUser; prev takes the current user of the action command bound to the instance;
 * spec takes the comma-separated userIds setting. In preview the current user replaces the start
 * user, and for prev the current user is also used in runtime preview. The chosen IDs are then
 * turned, in order, into user identities.
 */
package com.lc.ibps.bpmn.plugin.usercalc.user.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.plugin.core.def.UserCalcPluginDefine;
import com.lc.ibps.bpmn.plugin.core.runtime.AbstractUserCalcPlugin;

/**
 * <pre>
 * 描述：用户计算：
 * start 发起人（流程变量 startUser）；prev 上一步执行人（本次办理命令的当前用户）；
 * spec 指定的用户（userIds，逗号分隔）。预览模式下发起人和上一步执行人为当前用户。
 * </pre>
 */
@Service
public class UserCalcPlugin extends AbstractUserCalcPlugin {

	private static final String SOURCE_START = "start";
	private static final String SOURCE_PREV = "prev";
	private static final String SOURCE_SPEC = "spec";
	private static final String VAR_START_USER = "startUser";
	/**
	 * Session variable holding the instance ID, which is used to find the action command bound to
	 * that instance.
	 */
	private static final String VAR_INST_ID = "instanceId_";

	@Override
	public List<BpmIdentity> execute(BpmUserCalcPluginSession session, Object pluginDefine) {
		UserCalcPluginDefine define = (UserCalcPluginDefine) pluginDefine;
		String source = define.getSetting("source");
		List<String> userIds;
		if (SOURCE_START.equals(source)) {
			userIds = single(isPreview() ? ContextUtil.getCurrentUserId()
					: (String) session.getVariables().get(VAR_START_USER));
		} else if (SOURCE_PREV.equals(source)) {
			// Unlike start, prev also falls back to the current user in runtime preview.
			userIds = single(isPreview() || isRuntimePreview() ? ContextUtil.getCurrentUserId() : prevUser(session));
		} else if (SOURCE_SPEC.equals(source)) {
			userIds = split(define.getSetting("userIds"));
		} else {
			// Any other source, including a missing one (null), is rejected as a process
			// definition error.
			throw new ProcessDefException("不支持的人员来源【" + source + "】！");
		}
		// An empty ID list yields an empty identity list, not null.
		List<BpmIdentity> identities = new ArrayList<BpmIdentity>(userIds.size());
		for (String userId : userIds) {
			identities.add(DefaultBpmIdentity.getIdentityByUserId(userId));
		}
		return identities;
	}

	/**
	 * Returns null when no action command is bound to the instance; single then turns that null
	 * into an empty list.
	 */
	private String prevUser(BpmUserCalcPluginSession session) {
		ActionCmd cmd = BpmnContextUtil.getActionCmd((String) session.getVariables().get(VAR_INST_ID));
		return cmd == null ? null : cmd.getCurUser();
	}

	private List<String> single(String userId) {
		// A blank ID gives an empty list, so a missing start user yields no identities rather than
		// an error.
		return StringUtil.isBlank(userId) ? Collections.<String>emptyList() : Collections.singletonList(userId);
	}

	/**
	 * Splits on commas, drops blank items, trims each ID and removes duplicates while keeping
	 * first-seen order; for example " u1, u2,u1,," gives [u1, u2].
	 */
	private List<String> split(String userIds) {
		Set<String> ids = new LinkedHashSet<String>();
		if (StringUtil.isNotBlank(userIds)) {
			for (String id : userIds.split(",")) {
				if (StringUtil.isNotBlank(id)) {
					ids.add(id.trim());
				}
			}
		}
		return new ArrayList<String>(ids);
	}

}
