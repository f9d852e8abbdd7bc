/*
 * Reads execution rows through MyBatis statements under the ActExecutionPo class-name namespace.
 * The list lookups return plain strings, not mapped entities.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ActExecutionQueryDaoImpl extends MyBatisQueryDaoImpl<String, ActExecutionPo> implements ActExecutionQueryDao {

	@Override
	public String getNamespace() {
		return ActExecutionPo.class.getName();
	}

	@Override
	public ActExecutionPo get(String id) {
		// Overrides the inherited get so that single-row reads use the getForCompatible statement.
		return getByKey("getForCompatible",b().a("id", id).p());
	}

	@Override
	public List<String> getBySuperId(String superExecutionId) {
		// The result holds one string per row the statement returns, and is empty when nothing
		// matches.
		return sqlSessionTemplate().selectList("getBySuperId", superExecutionId);
	}

	@Override
	public List<String> getByParentId(String parentId) {
		return sqlSessionTemplate().selectList("getByParentId", parentId);
	}

	@Override
	public List<String> getByInstList(List<String> idList) {
		return sqlSessionTemplate().selectList("getByInstList", idList);
	}

}
