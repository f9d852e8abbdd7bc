/*
 * Stand-in for the platform's business-object module: the outcome of a save, the main record's id,
 * table and action ("add" or "update") and what happened to each sub-table record.
 */
package com.lc.ibps.base.bo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resultId;
	private String tableName;
	private String action;
	private List<SubDataVo> subDataList = new ArrayList<SubDataVo>();

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<SubDataVo> getSubDataList() {
		return subDataList;
	}
}
