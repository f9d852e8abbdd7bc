/*
 * Contract for a user's common statements, which are grouped by action: saving from a command or
 * an entity, listing entries or finding the default, and counting uses.
 */
package com.lc.ibps.bpmn.service;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

import java.util.List;

public interface BpmCommonStatmentService{

	void save(ActionCmd cmd);

	List<BpmCommonStatmentPo> findByActionAndUser(String action, String userId);

	@Deprecated
	BpmCommonStatmentPo findDefault(String action, String userId);
	
	BpmCommonStatmentPo getDefault(String action, String userId);

	BpmCommonStatmentPo isExist(BpmCommonStatmentPo po);

	/**
	 * Implemented by delegating straight to updateTimes.
	 */
	void updataTimes(String content, String userId, String actionName);
	
	void updateTimes(String content, String userId, String actionName);

	String save(BpmCommonStatmentPo po);
}
