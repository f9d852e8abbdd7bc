package com.lc.ibps.bpmn.job;

/**
 * <pre>
 * 描述：任务催办：催办记录的类型。
 * </pre>
 */
public final class ReminderDomain {

	/** 催办记录类型：催办 */
	public static final Short REMIND = 1;

	private ReminderDomain() {
	}
}
