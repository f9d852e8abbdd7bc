/*
 * Read-side data access for records of pushed pending tasks, binding the inherited MyBatis query
 * methods to BpmTaskPenddingPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：待办推送记录 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskPenddingQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskPenddingPo> implements BpmTaskPenddingQueryDao {

	/**
	 * Same namespace as the write DAO, derived from BpmTaskPenddingPo's class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskPenddingPo.class.getName();
	}
}
