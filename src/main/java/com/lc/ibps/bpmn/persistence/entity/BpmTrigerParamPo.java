/*
 * Serializable mapping from one attribute of the source process to an attribute of the started
 * process. It has accessors only.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：触发流程参数映射
 * </pre>
 */
public class BpmTrigerParamPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * This holds the id of the BpmTrigerFlowPo that the mapping belongs to.
	 */
	private String trigerFlowId;
	/** 来源属性 */
	private String srcAttr;
	/** 目标属性 */
	private String destAttr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTrigerFlowId() {
		return trigerFlowId;
	}

	public void setTrigerFlowId(String trigerFlowId) {
		this.trigerFlowId = trigerFlowId;
	}

	public String getSrcAttr() {
		return srcAttr;
	}

	public void setSrcAttr(String srcAttr) {
		this.srcAttr = srcAttr;
	}

	public String getDestAttr() {
		return destAttr;
	}

	public void setDestAttr(String destAttr) {
		this.destAttr = destAttr;
	}
}
