/*
 * Holds one process definition within an authorization, linked to its BpmAuthPo through authId and
 * identified by defKey, with defName stored beside it.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：流程授权的流程定义（授权的 RIGHTS_DEF_ 中的一项）
 * </pre>
 */
public class BpmAuthDefPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 所属授权ID */
	private String authId;
	private String defKey;
	/** 流程定义名称 */
	private String defName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	/**
	 * Set separately from defKey; nothing here looks the name up.
	 */
	public String getDefName() {
		return defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}
}
