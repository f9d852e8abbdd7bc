/*
 * Serializable row for one receiver of an operation notification: it links a notification id to a
 * receiver id and records whether and when the receiver read it. It has plain accessors with no
 * checks.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * <pre>
 * 描述：流程操作通知接收人
 * </pre>
 */
public class BpmOperNotifyRecerPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 通知ID */
	private String notifyId;
	/** 接收人 */
	private String receiverId;
	/** 是否已读：Y、N */
	private String isRead;
	private Date readTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getIsRead() {
		return isRead;
	}

	/**
	 * Any string is accepted, so the Y/N convention is not enforced, and nothing here sets
	 * readTime alongside it.
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}
}
