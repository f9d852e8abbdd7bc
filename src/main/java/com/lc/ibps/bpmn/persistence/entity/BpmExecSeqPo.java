/*
 * Holds one directed link between two execution entries, from srcProcExecId to targetExecId.
 * BpmExecPo's srcExecList is documented as built from these links.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：流程执行顺序
 * </pre>
 */
public class BpmExecSeqPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 来源执行ID */
	private String srcProcExecId;
	/** 目标执行ID */
	private String targetExecId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSrcProcExecId() {
		return srcProcExecId;
	}

	public void setSrcProcExecId(String srcProcExecId) {
		this.srcProcExecId = srcProcExecId;
	}

	public String getTargetExecId() {
		return targetExecId;
	}

	public void setTargetExecId(String targetExecId) {
		this.targetExecId = targetExecId;
	}
}
