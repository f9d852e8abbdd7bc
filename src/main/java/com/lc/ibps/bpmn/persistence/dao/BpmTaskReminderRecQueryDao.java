package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

/**
 * <pre> 
 * 描述：任务催办、预警记录 数据查询接口
 * </pre>
 */
public interface BpmTaskReminderRecQueryDao extends IQueryDao<String, BpmTaskReminderRecPo> {

	/**
	 * 任务的某类提醒已发出的次数；userId 为空时不分用户
	 */
	int getAmountByUserTaskId(String taskId, String userId, int remindType);
}
