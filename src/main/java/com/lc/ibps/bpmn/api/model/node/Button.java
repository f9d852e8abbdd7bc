/*
 * Serializable button bean with a display name, an action alias and a code, each held as set with
 * no checks.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * <pre>
 * 描述：节点上的操作按钮
 * </pre>
 */
public class Button implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 显示名称 */
	private String name;
	/** 别名（动作），如 agree、oppose、delegate */
	private String alias;
	/** 编码 */
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
