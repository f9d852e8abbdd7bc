/*
 * Read-side data access for process instance history records, binding the inherited MyBatis query
 * methods to BpmInstHisPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程实例历史 数据查询实现类
 * </pre>
 */
@Repository
public class BpmInstHisQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstHisPo> implements BpmInstHisQueryDao {

	/**
	 * Same namespace as the history write DAO, taken from BpmInstHisPo's fully qualified class
	 * name.
	 */
	@Override
	public String getNamespace() {
		return BpmInstHisPo.class.getName();
	}
}
