/*
 * Read-side data access for process operation log records, binding the inherited MyBatis query
 * methods to BpmOperLogPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程操作日志 数据查询实现类
 * </pre>
 */
@Repository
public class BpmOperLogQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperLogPo> implements BpmOperLogQueryDao {

	/**
	 * The namespace matches the write DAO's because both derive it from BpmOperLogPo's class name.
	 */
	@Override
	public String getNamespace() {
		return BpmOperLogPo.class.getName();
	}
}
