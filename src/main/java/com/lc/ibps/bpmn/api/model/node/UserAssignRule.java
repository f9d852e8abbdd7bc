/*
 * Mutable rule bean that combines a name, an optional condition, a batch number and the plugin
 * contexts that compute users.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * <pre>
 * 描述：人员分配规则：条件成立时，按规则里的人员计算插件算出人员；
 * 规则按批次号从小到大计算。
 * </pre>
 */
public class UserAssignRule {

	private String name;
	/** 条件脚本，为空时规则总是成立 */
	private String condition;
	/** 批次号 */
	private int groupNo = 1;
	/** 人员计算插件 */
	private List<IBpmPluginContext> calcPluginContextList = new ArrayList<IBpmPluginContext>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(int groupNo) {
		this.groupNo = groupNo;
	}

	public List<IBpmPluginContext> getCalcPluginContextList() {
		return calcPluginContextList;
	}

	public void setCalcPluginContextList(List<IBpmPluginContext> calcPluginContextList) {
		this.calcPluginContextList = calcPluginContextList;
	}

}
