/*
 * Write-side data access for records of the users chosen to be supervised, binding the MyBatis
 * base DAO operations to BpmTaskSuperviseUserPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：指定被督办人 数据操作实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseUserDaoImpl extends MyBatisDaoImpl<String, BpmTaskSuperviseUserPo> implements BpmTaskSuperviseUserDao {

	/**
	 * The namespace is BpmTaskSuperviseUserPo's fully qualified class name, shared with the
	 * matching query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSuperviseUserPo.class.getName();
	}
}
