/*
 * Serializable pair of a process definition key and the rights granted on it, with the rights held
 * as an unparsed JSON string.
 */
package com.lc.ibps.bpmn.persistence.model;

import java.io.Serializable;

/**
 * <pre>
 * 描述：流程定义的授权信息
 * </pre>
 */
public class AuthorizeRightVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String defKey;
	/** 授予的权限（JSON） */
	private String rights;

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getRights() {
		return rights;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}
}
