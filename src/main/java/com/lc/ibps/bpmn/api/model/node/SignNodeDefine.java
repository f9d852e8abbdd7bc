/*
 * Node definition extending BaseNodeDefine with one flag that picks parallel (true) or serial
 * (false, the default) countersigning.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.model.define.BaseNodeDefine;

/**
 * <pre>
 * 描述：会签节点
 * </pre>
 */
public class SignNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 是否并行会签（否则为串行） */
	private boolean parallel;

	public boolean isParallel() {
		return parallel;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

}
