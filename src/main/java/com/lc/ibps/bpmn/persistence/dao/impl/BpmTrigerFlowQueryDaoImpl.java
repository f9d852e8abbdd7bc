/*
 * Read-side data access for triggered-process records, binding the inherited MyBatis query methods
 * to BpmTrigerFlowPo with string keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：触发流程 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTrigerFlowQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTrigerFlowPo> implements BpmTrigerFlowQueryDao {

	/**
	 * Returns the same BpmTrigerFlowPo class name as the write DAO, so both report one namespace.
	 */
	@Override
	public String getNamespace() {
		return BpmTrigerFlowPo.class.getName();
	}
}
