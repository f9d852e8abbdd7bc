/*
 * Stand-in for the platform's form module: its form-permission service for processes.
 */
package com.lc.ibps.form.api;

import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.vo.PermissionVo;

public interface IFormRightsMgrService {

	/**
	 * Stores the permission in place of the one of the same process, node and scope.
	 */
	void saveFlowPermission(PermissionVo permission);

	/**
	 * Removes the permission of the process, node and scope the given one names.
	 */
	void resetFlowPermission(PermissionVo permission);

	/**
	 * Gives the new process key a copy of each permission of the old one.
	 */
	void copyPermissionByFlowKey(BpmFormPermissionVo vo);
}
