/*
 * Holds one stored phrase tied to an action name and an owner in createBy, with a Y or N default
 * flag and a usage counter.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：常用语
 * </pre>
 */
public class BpmCommonStatmentPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 常用语 */
	private String value;
	/** 节点（动作）名 */
	private String action;
	/** 是否默认：Y、N */
	private String isDefault;
	/** 使用次数 */
	private Integer times;
	private String createBy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public Integer getTimes() {
		return times;
	}

	/**
	 * There is no increment method, so a caller bumps the count by reading it, adding one and
	 * setting it back. A null count must first be treated as 0, or getTimes() + 1 throws on
	 * unboxing.
	 */
	public void setTimes(Integer times) {
		this.times = times;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
}
