/*
 * Serializable notification about a process operation, holding its content, author and creation
 * time together with the receiver records that belong to it. It has accessors only, and fields are
 * stored and returned as given.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 描述：流程操作通知
 * </pre>
 */
public class BpmOperNotifyPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String createBy;
	private Date createTime;
	/** 保存前是否删除原接收人（不入库） */
	private boolean delBeforeSave;
	/** 接收人 */
	private List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean isDelBeforeSave() {
		return delBeforeSave;
	}

	/**
	 * This is a primitive boolean, so it reads false until a caller sets it.
	 */
	public void setDelBeforeSave(boolean delBeforeSave) {
		this.delBeforeSave = delBeforeSave;
	}

	public List<BpmOperNotifyRecerPo> getBpmOperNotifyRecerPoList() {
		return bpmOperNotifyRecerPoList;
	}

	/**
	 * The list is stored by reference and may be null. Each element's notifyId is expected to
	 * match this record's id, but nothing here enforces that.
	 */
	public void setBpmOperNotifyRecerPoList(List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList) {
		this.bpmOperNotifyRecerPoList = bpmOperNotifyRecerPoList;
	}
}
