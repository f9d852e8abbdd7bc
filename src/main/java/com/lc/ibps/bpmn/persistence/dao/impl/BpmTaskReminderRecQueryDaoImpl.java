/*
 * Read-side data access for task reminder and warning records, adding a per-task, per-user,
 * per-type count that never returns null.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务催办、预警记录 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskReminderRecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskReminderRecPo> implements BpmTaskReminderRecQueryDao {

	/**
	 * The namespace is BpmTaskReminderRecPo's class name, shared with the record write DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskReminderRecPo.class.getName();
	}

	/**
	 * countByKey returns an Integer that may be null; mapping null to 0 avoids a
	 * NullPointerException when unboxing into the int result, so null gives 0 and 3 gives 3.
	 */
	@Override
	public int getAmountByUserTaskId(String taskId, String userId, int remindType) {
		Integer amount = countByKey("getAmountByUserTaskId",
				b().a("taskId", taskId).a("userId", userId).a("remindType", remindType).p());
		return amount == null ? 0 : amount;
	}
}
