/*
 * Repository for the log of reminders and warnings sent for tasks. It adds counts per task, with
 * or without a user filter, the latest record sent to a user, and all records of a task.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import java.util.List;

/**
 * <pre> 
 * 描述：任务催办、预警记录 仓库接口
 * </pre>
 */
public interface BpmTaskReminderRecRepository extends IRepository<String, BpmTaskReminderRecPo, BpmTaskReminderRec> {

	/**
	 * 已向用户发出的任务某类提醒次数
	 */
	int getAmountByUserTaskId(String taskId, String userId, int remindType);

	/**
	 * 已发出的任务某类提醒次数（不分用户）
	 */
	int getAmountByTaskId(String taskId, Short remindType);

	/**
	 * 向用户发出的任务最近一次提醒
	 */
	BpmTaskReminderRecPo getLastReminderRec(String bpmTaskId, String userId);

	/**
	 * Returns every record of the task, whatever the user or reminder type.
	 */
	List<BpmTaskReminderRecPo> findByTaskId(String taskId);
}
