package com.lc.ibps.bpmn.api.constant;

/**
 * <pre>
 * 描述：任务类型，名称存入任务的状态字段。
 * </pre>
 */
public enum TaskType {
	/** 普通任务 */
	NORMAL
}
