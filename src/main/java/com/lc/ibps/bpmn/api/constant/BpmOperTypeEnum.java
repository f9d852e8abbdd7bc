/*
 * Six operation types for the log; getKey gives the value written, for example suspend for
 * SUSPEND, and getValue gives the Chinese operation name.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：流程操作日志的操作类型，key 存入日志，value 为操作名称。
 * </pre>
 */
public enum BpmOperTypeEnum {
	ADD_SIGN("addSign", "补签"),
	LOCK("lock", "锁定"),
	UNLOCK("unlock", "解锁"),
	SUSPEND("suspend", "挂起"),
	RECOVER("recover", "恢复"),
	MANUAL_END("manualEnd", "人工终止");

	private final String key;
	private final String value;

	BpmOperTypeEnum(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
