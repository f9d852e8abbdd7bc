/*
 * Write-side data access for process task records, adding one update keyed by an execution id to
 * the inherited base operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程任务 数据写入实现类
 * </pre>
 */
@Repository
public class BpmTaskDaoImpl extends MyBatisDaoImpl<String, BpmTaskPo> implements BpmTaskDao {

	/**
	 * The namespace is BpmTaskPo's fully qualified class name, the same string the task query DAO
	 * returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskPo.class.getName();
	}

	/**
	 * Runs the multipleInstancesRejectAdjust update with only executionId as its parameter and
	 * returns the int that updateByKey yields.
	 */
	@Override
	public int multipleInstancesRejectAdjust(String executionId) {
		return updateByKey("multipleInstancesRejectAdjust", b().a("executionId", executionId).p());
	}
}
