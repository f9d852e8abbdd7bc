/*
 * Links a process instance and its definition to one business data row, named by businesskey and
 * formIdentify. isMain marks whether that row is the main table, and startId holds the starter.
 * The two date fields, createDate and createTime, are set independently, and no method here
 * derives one from the other.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：流程与业务数据的关系
 * </pre>
 */
public class BpmBusRelPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String defId;
	private String procInstId;
	/** 业务主键 */
	private String businesskey;
	/** 表单（业务表）标识 */
	private String formIdentify;
	/** 是否主表：1是，0否 */
	private Integer isMain;
	/** 发起人 */
	private String startId;
	/** 创建日期 */
	private Date createDate;
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getBusinesskey() {
		return businesskey;
	}

	public void setBusinesskey(String businesskey) {
		this.businesskey = businesskey;
	}

	public String getFormIdentify() {
		return formIdentify;
	}

	public void setFormIdentify(String formIdentify) {
		this.formIdentify = formIdentify;
	}

	public Integer getIsMain() {
		return isMain;
	}

	/**
	 * Because this is an Integer, it can be null besides 1 and 0; a main-row test written as
	 * getIsMain() == 1 throws a NullPointerException on unboxing when the value is unset.
	 */
	public void setIsMain(Integer isMain) {
		this.isMain = isMain;
	}

	public String getStartId() {
		return startId;
	}

	public void setStartId(String startId) {
		this.startId = startId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
