/*
 * Read-side data access for supervision records, binding the inherited MyBatis query methods to
 * BpmTaskSuperviseRecPo with string keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：督办记录 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSuperviseRecPo> implements BpmTaskSuperviseRecQueryDao {

	/**
	 * Returns BpmTaskSuperviseRecPo's class name, so this DAO and the write DAO report one
	 * namespace.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSuperviseRecPo.class.getName();
	}
}
