/*
 * Read-side data access for process tasks: the inherited lookups, a single-row fetch through a
 * related task id, and a parameter-map query whose rows are candidate records rather than tasks.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程任务 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskPo> implements BpmTaskQueryDao {

	/**
	 * Returns BpmTaskPo's class name, matching the task write DAO's namespace.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskPo.class.getName();
	}

	/**
	 * Fetches one BpmTaskPo through the getByRelateTask statement with taskId as its only
	 * parameter.
	 */
	@Override
	public BpmTaskPo getByRelateTask(String taskId) {
		return getByKey("getByRelateTask", b().a("taskId", taskId).p());
	}

	/**
	 * Calls selectList directly with the caller's map, so its keys must match the names the
	 * findPendingAssign statement reads; rows map to BpmTaskAssignPo although this DAO's entity is
	 * BpmTaskPo.
	 */
	@Override
	public List<BpmTaskAssignPo> findPendingAssign(Map<String, Object> params) {
		return sqlSessionTemplate().selectList("findPendingAssign", params);
	}
}
