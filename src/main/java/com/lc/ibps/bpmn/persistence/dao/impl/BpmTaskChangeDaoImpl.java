/*
 * Write-side data access for task change records, binding the MyBatis base DAO operations to
 * BpmTaskChangePo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务变更 数据写入实现类
 * </pre>
 */
@Repository
public class BpmTaskChangeDaoImpl extends MyBatisDaoImpl<String, BpmTaskChangePo> implements BpmTaskChangeDao {

	/**
	 * Returns BpmTaskChangePo's fully qualified class name, matching the query DAO for this
	 * entity.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskChangePo.class.getName();
	}
}
