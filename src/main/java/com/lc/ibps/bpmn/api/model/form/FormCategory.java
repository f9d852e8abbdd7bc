/*
 * Form kinds, each tied to a string code that value returns and fromValue maps back to the
 * constant.
 */
package com.lc.ibps.bpmn.api.model.form;

/**
 * <pre>
 * 描述：表单类型
 * </pre>
 */
public enum FormCategory {
	/** 在线表单 */
	INNER("inner"),
	/** URL表单（地址加载） */
	URL_LOAD("urlLoad"),
	/** 框架页表单 */
	FRAME("frame"),
	/** 无表单 */
	NONE("none");

	private final String value;

	FormCategory(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * 按值取表单类型（不区分大小写），没有时返回 null。
	 */
	public static FormCategory fromValue(String value) {
		for (FormCategory category : values()) {
			// The match ignores case, so "URLLOAD" yields URL_LOAD, while a null argument matches
			// nothing and yields null.
			if (category.value.equalsIgnoreCase(value)) {
				return category;
			}
		}
		return null;
	}
}
