package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：事件相对于动作的时机：前置或后置。
 * </pre>
 */
public enum AopType {
	/** 前置 */
	PREV,
	/** 后置 */
	POST
}
