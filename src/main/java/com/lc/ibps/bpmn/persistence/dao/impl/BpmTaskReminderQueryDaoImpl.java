/*
 * Read-side data access for task reminder and warning settings, binding the inherited MyBatis
 * query methods to BpmTaskReminderPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务催办、预警设置 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskReminderQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskReminderPo> implements BpmTaskReminderQueryDao {

	/**
	 * Same namespace string as the settings write DAO, taken from BpmTaskReminderPo's class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskReminderPo.class.getName();
	}
}
