/*
 * Read-side data access for task change records: the inherited lookups plus one count taken over a
 * task, an owner and a status value.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务变更 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskChangeQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskChangePo> implements BpmTaskChangeQueryDao {

	/**
	 * The namespace is BpmTaskChangePo's class name, shared with the write DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskChangePo.class.getName();
	}

	/**
	 * Despite its name this returns the number countByKey yields for the three given values, not a
	 * status; a null result is passed through unchanged.
	 */
	@Override
	public Integer getStatus(String taskId, String ownerId, String status) {
		return countByKey("getStatus", b().a("taskId", taskId).a("ownerId", ownerId).a("status", status).p());
	}
}
