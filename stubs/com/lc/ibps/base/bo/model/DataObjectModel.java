/*
 * Stand-in for the platform's business-object module: one business record being worked on, its
 * definition, its id, its data in JSON (and new data to merge into it), and who saves it.
 */
package com.lc.ibps.base.bo.model;

import java.io.Serializable;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

public class DataObjectModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private BoDefPo boDef;
	private String data;
	private String newData;
	private String curUserId;
	private String tenantId;
	private String optIp;
	private Integer pageVersion;
	private String formOptions;
	private boolean skipFormValidation;
	private String saveMode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	public void setPageVersion(Integer pageVersion) {
		this.pageVersion = pageVersion;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	public void setSkipFormValidation(boolean skipFormValidation) {
		this.skipFormValidation = skipFormValidation;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}
}
