/*
 * MyBatis write DAO for engine runtime task rows, adding a multi-instance reject adjustment to the
 * inherited operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActTaskDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：引擎运行任务（ACT_RU_TASK） 数据写入实现类
 * </pre>
 */
@Repository
public class ActTaskDaoImpl extends MyBatisDaoImpl<String, ActTaskPo> implements ActTaskDao {

	/**
	 * Returns the entity class name as the mapper namespace.
	 */
	@Override
	public String getNamespace() {
		return ActTaskPo.class.getName();
	}

	@Override
	public int multipleInstancesRejectAdjust(String executionId) {
		// Returns the row count that updateByKey reports for this statement.
		return updateByKey("multipleInstancesRejectAdjust", b().a("executionId", executionId).p());
	}
}
