/*
 * Stand-in for the platform's business-object module: what a save did to one sub-table record
 * ("add", "update" or "del").
 */
package com.lc.ibps.base.bo.model;

import java.io.Serializable;

public class SubDataVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String action;
	private final String pk;
	private final String tableName;

	public SubDataVo(String action, String pk, String tableName) {
		this.action = action;
		this.pk = pk;
		this.tableName = tableName;
	}

	public String getAction() {
		return action;
	}

	public String getPk() {
		return pk;
	}

	public String getTableName() {
		return tableName;
	}
}
