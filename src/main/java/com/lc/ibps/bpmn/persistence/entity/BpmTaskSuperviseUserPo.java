/*
 * Serializable row naming one supervisor of a supervision setting as a party of some type and id,
 * with an alias carried for import and export. It has accessors only.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：任务督办人
 * </pre>
 */
public class BpmTaskSuperviseUserPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * This points to the id of the owning BpmTaskSupervisePo.
	 */
	private String superviseId;
	/** 参与者类型 */
	private String partyType;
	/**
	 * The id is read together with partyType, and nothing here checks the pair.
	 */
	private String partyId;
	/** 参与者别名（导入导出用） */
	private String partyAlias;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSuperviseId() {
		return superviseId;
	}

	public void setSuperviseId(String superviseId) {
		this.superviseId = superviseId;
	}

	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getPartyAlias() {
		return partyAlias;
	}

	public void setPartyAlias(String partyAlias) {
		this.partyAlias = partyAlias;
	}
}
