/*
 * MyBatis query DAO for engine history task rows; it adds only the namespace lookup to the
 * inherited queries.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：引擎历史任务（ACT_HI_TASKINST） 数据查询实现类
 * </pre>
 */
@Repository
public class ActHiTaskInstQueryDaoImpl extends MyBatisQueryDaoImpl<String, ActHiTaskInstPo> implements ActHiTaskInstQueryDao {

	/**
	 * Returns the entity class name as the mapper namespace.
	 */
	@Override
	public String getNamespace() {
		return ActHiTaskInstPo.class.getName();
	}
}
