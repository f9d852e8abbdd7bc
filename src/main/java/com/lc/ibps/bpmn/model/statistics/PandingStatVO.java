/*
 * Serializable row of pending-task statistics: an executor's ID and name with a pending count. The
 * count is a boxed Integer that stays null until set.
 */
package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * <pre>
 * 描述：待办统计
 * </pre>
 */
public class PandingStatVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 执行人 */
	private String employeeId;
	/** 执行人姓名 */
	private String name;
	/** 待办数 */
	private Integer count;

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
