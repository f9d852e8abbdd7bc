/*
 * Stand-in for the platform's business-object module: a business-object definition (code, version,
 * the table its main records go to and its primary-key attribute).
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.io.Serializable;

public class BoDefPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int version;
	private String tableName;
	private Attribute pkAttr;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Attribute getPkAttr() {
		return pkAttr;
	}

	public void setPkAttr(Attribute pkAttr) {
		this.pkAttr = pkAttr;
	}

	/**
	 * An attribute of the definition: the key of its value in the data.
	 */
	public static class Attribute implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String code;

		public Attribute(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}
}
