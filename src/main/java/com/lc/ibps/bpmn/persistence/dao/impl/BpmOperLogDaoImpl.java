/*
 * Write-side data access for process operation log records, binding the MyBatis base DAO
 * operations to BpmOperLogPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程操作日志 数据写入实现类
 * </pre>
 */
@Repository
public class BpmOperLogDaoImpl extends MyBatisDaoImpl<String, BpmOperLogPo> implements BpmOperLogDao {

	/**
	 * Returns BpmOperLogPo's fully qualified class name, shared with the matching query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmOperLogPo.class.getName();
	}
}
