/*
 * Holds a node's user-assignment rules in one list that is created with the object and never
 * replaced; callers fill it through the getter, since there is no setter.
 */
package com.lc.ibps.bpmn.plugin.task.userassign.def;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.node.UserAssignRule;

/**
 * <pre>
 * 描述：人员分配插件的定义：节点的人员分配规则。
 * </pre>
 */
public class UserAssignPluginDefine {

	private final List<UserAssignRule> ruleList = new ArrayList<UserAssignRule>();

	public List<UserAssignRule> getRuleList() {
		return ruleList;
	}

}
