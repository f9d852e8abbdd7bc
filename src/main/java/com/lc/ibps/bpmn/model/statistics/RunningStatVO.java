/*
 * Serializable row of running-instance statistics for one process definition key and name. The
 * count is a boxed Integer that is null until set, so unboxing an unset count throws
 * NullPointerException.
 */
package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * <pre>
 * 描述：运行中流程实例统计
 * </pre>
 */
public class RunningStatVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String procDefKey;
	private String procDefName;
	/** 实例数 */
	private Integer count;

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
