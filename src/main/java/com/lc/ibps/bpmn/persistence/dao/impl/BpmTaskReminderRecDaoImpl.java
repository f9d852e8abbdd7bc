/*
 * Write-side data access for task reminder and warning records, binding the MyBatis base DAO
 * operations to BpmTaskReminderRecPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务催办、预警记录 数据操作实现类
 * </pre>
 */
@Repository
public class BpmTaskReminderRecDaoImpl extends MyBatisDaoImpl<String, BpmTaskReminderRecPo> implements BpmTaskReminderRecDao {

	/**
	 * Returns BpmTaskReminderRecPo's fully qualified class name, matching the record query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskReminderRecPo.class.getName();
	}
}
