/*
 * Read-side data access for records of the users chosen to be supervised, binding the inherited
 * MyBatis query methods to BpmTaskSuperviseUserPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：指定被督办人 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseUserQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSuperviseUserPo> implements BpmTaskSuperviseUserQueryDao {

	/**
	 * Same namespace as the write DAO, so renaming BpmTaskSuperviseUserPo changes the string both
	 * return.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSuperviseUserPo.class.getName();
	}
}
