/*
 * Serializable supervision setting attached to a reminder definition through reminderId, holding
 * the list of supervisor rows. It has accessors only.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：任务督办
 * </pre>
 */
public class BpmTaskSupervisePo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 催办定义ID */
	private String reminderId;
	/** 督办人 */
	private List<BpmTaskSuperviseUserPo> bpmTaskSuperviseUserList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReminderId() {
		return reminderId;
	}

	public void setReminderId(String reminderId) {
		this.reminderId = reminderId;
	}

	public List<BpmTaskSuperviseUserPo> getBpmTaskSuperviseUserList() {
		return bpmTaskSuperviseUserList;
	}

	/**
	 * The list is stored by reference and may be null. Each row's superviseId is expected to hold
	 * this id.
	 */
	public void setBpmTaskSuperviseUserList(List<BpmTaskSuperviseUserPo> bpmTaskSuperviseUserList) {
		this.bpmTaskSuperviseUserList = bpmTaskSuperviseUserList;
	}
}
