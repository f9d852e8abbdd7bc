/*
 * Stand-in for the platform's form module: a form permission in JSON, naming its process
 * ("flowKey"), its node ("nodeId", none for the whole process) and its scope ("rightsScope").
 */
package com.lc.ibps.form.vo;

import java.io.Serializable;

public class PermissionVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String permission;

	public PermissionVo(String permission) {
		this.permission = permission;
	}

	public String getPermission() {
		return permission;
	}
}
