/*
 * Automatic task types, with one member, SERVICE, whose key names the plugin parser type.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：自动任务类型，key 为插件解析器的类型。
 * </pre>
 */
public enum AutoTaskType {
	/** 服务任务 */
	SERVICE("service");

	private final String key;

	AutoTaskType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
