/*
 * MyBatis query DAO for process agent conditions; it adds only the namespace lookup to the
 * inherited queries.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmAgentConditionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程代理条件 数据查询实现类
 * </pre>
 */
@Repository
public class BpmAgentConditionQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmAgentConditionPo> implements BpmAgentConditionQueryDao {

	/**
	 * Returns the entity class name as the mapper namespace.
	 */
	@Override
	public String getNamespace() {
		return BpmAgentConditionPo.class.getName();
	}
}
