/*
 * Write-side data access for records of pushed pending tasks, binding the MyBatis base DAO
 * operations to BpmTaskPenddingPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：待办推送记录 数据写入实现类
 * </pre>
 */
@Repository
public class BpmTaskPenddingDaoImpl extends MyBatisDaoImpl<String, BpmTaskPenddingPo> implements BpmTaskPenddingDao {

	/**
	 * Returns BpmTaskPenddingPo's fully qualified class name, keeping the name's spelling as it
	 * stands, shared with the query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskPenddingPo.class.getName();
	}
}
