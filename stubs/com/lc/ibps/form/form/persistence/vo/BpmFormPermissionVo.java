/*
 * Stand-in for the platform's form module: a request to copy the form permissions of one process key
 * to another.
 */
package com.lc.ibps.form.form.persistence.vo;

import java.io.Serializable;

public class BpmFormPermissionVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String oldFlowKey;
	private final String newFlowKey;

	public BpmFormPermissionVo(String oldFlowKey, String newFlowKey) {
		this.oldFlowKey = oldFlowKey;
		this.newFlowKey = newFlowKey;
	}

	public String getOldFlowKey() {
		return oldFlowKey;
	}

	public String getNewFlowKey() {
		return newFlowKey;
	}
}
