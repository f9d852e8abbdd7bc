/*
 * Holds in final fields the plugin type, the merge mode and the settings of one user-calculation
 * step. AbstractUserCalcPluginContext builds it, and UserAssignRuleQueryHelper reads the merge
 * mode from it.
 */
package com.lc.ibps.bpmn.plugin.core.def;

import java.util.Map;

/**
 * <pre>
 * 描述：人员计算插件的定义：插件类型、与前面计算结果的合并方式（logicCal），以及插件自己的设置
 * （如 source、userIds、roleIds）。
 * </pre>
 */
public class UserCalcPluginDefine {

	/** 合并方式：并集 */
	public static final String LOGIC_OR = "or";
	/** 合并方式：交集 */
	public static final String LOGIC_AND = "and";
	/** 合并方式：排除 */
	public static final String LOGIC_EXCLUDE = "exclude";

	private final String pluginType;
	private final String logicCal;
	private final Map<String, String> settings;

	public UserCalcPluginDefine(String pluginType, String logicCal, Map<String, String> settings) {
		this.pluginType = pluginType;
		this.logicCal = logicCal;
		this.settings = settings;
	}

	public String getPluginType() {
		return pluginType;
	}

	public String getLogicCal() {
		return logicCal;
	}

	/**
	 * This returns null for an absent name and reads the map passed to the constructor.
	 */
	public String getSetting(String name) {
		return settings.get(name);
	}

}
