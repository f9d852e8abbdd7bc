/*
 * Read-side data access for execution stack records: the inherited query methods plus one lookup
 * that yields plain strings instead of entities.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程执行堆栈 数据查询实现类
 * </pre>
 */
@Repository
public class BpmExecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecPo> implements BpmExecQueryDao {

	@Override
	public String getNamespace() {
		return BpmExecPo.class.getName();
	}

	/**
	 * Calls the findAuditorsById statement directly through the SqlSessionTemplate with the id as
	 * its only parameter; MyBatis selectList gives an empty list, not null, when nothing matches.
	 */
	@Override
	public List<String> findAuditorsById(String id) {
		return sqlSessionTemplate().selectList("findAuditorsById", id);
	}
}
