/*
 * Write-side data access for task reminder and warning settings, binding the MyBatis base DAO
 * operations to BpmTaskReminderPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务催办、预警设置 数据操作实现类
 * </pre>
 */
@Repository
public class BpmTaskReminderDaoImpl extends MyBatisDaoImpl<String, BpmTaskReminderPo> implements BpmTaskReminderDao {

	/**
	 * The namespace is BpmTaskReminderPo's fully qualified class name, shared with the matching
	 * query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskReminderPo.class.getName();
	}
}
