/*
 * Read-side data access for task candidate records, adding a filtered query that returns bare
 * strings and a count for one group id on top of the inherited lookups.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务候选人 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskAssignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskAssignPo> implements BpmTaskAssignQueryDao {

	/**
	 * Returns BpmTaskAssignPo's class name, matching the write DAO's namespace.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskAssignPo.class.getName();
	}

	/**
	 * Hands the caller's QueryFilter unchanged to the queryALLExecutor statement, and rows come
	 * back as strings rather than entities.
	 */
	@Override
	public List<String> queryALLExecutor(QueryFilter queryFilter) {
		return findListByQueryFilter("queryALLExecutor", queryFilter);
	}

	/**
	 * Returns the Integer from countByKey as is, with no null-to-zero fallback like the one in the
	 * reminder record query DAO.
	 */
	@Override
	public Integer countGroup(String groupId) {
		return countByKey("countGroup", b().a("groupId", groupId).p());
	}
}
