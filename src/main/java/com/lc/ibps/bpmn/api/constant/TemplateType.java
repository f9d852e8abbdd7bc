/*
 * Message template types; the single constant's key identifies the add-sign task notification
 * template.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：消息模板类型，key 为模板的类型编码。
 * </pre>
 */
public enum TemplateType {
	/** 补签任务通知 */
	BPM_ADD_SIGN_TASK("bpmAddSignTask");

	private final String key;

	TemplateType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
