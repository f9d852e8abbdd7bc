/*
 * MyBatis query DAO for engine runtime task rows; it adds only the namespace lookup.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：引擎运行任务（ACT_RU_TASK） 数据查询实现类
 * </pre>
 */
@Repository
public class ActTaskQueryDaoImpl extends MyBatisQueryDaoImpl<String, ActTaskPo> implements ActTaskQueryDao {

	/**
	 * Returns the entity class name as the mapper namespace.
	 */
	@Override
	public String getNamespace() {
		return ActTaskPo.class.getName();
	}
}
