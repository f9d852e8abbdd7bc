/*
 * Process instance statuses, from draft through running and suspend to end or manual end; getKey
 * is the stored value.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：流程实例状态，key 存入流程实例记录。
 * </pre>
 */
public enum ProcInstStatus {
	STATUS_DRAFT("draft"),
	STATUS_RUNNING("running"),
	STATUS_SUSPEND("suspend"),
	STATUS_END("end"),
	STATUS_MANUAL_END("manualEnd");

	private final String key;

	ProcInstStatus(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
