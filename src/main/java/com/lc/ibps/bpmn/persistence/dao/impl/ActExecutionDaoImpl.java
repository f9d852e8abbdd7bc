/*
 * Write DAO for engine execution rows that runs multi-statement cleanups through named mapper
 * statements: one rebuilds a process instance's execution tree after a multi-instance reject, the
 * other removes all runtime data of a list of instances. Each step relies on the previous ones
 * having removed or unlinked the rows that reference it, so the statements must not be reordered.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：引擎执行（ACT_RU_EXECUTION） 数据写入实现类
 * </pre>
 */
@Repository
public class ActExecutionDaoImpl extends MyBatisDaoImpl<String, ActExecutionPo> implements ActExecutionDao {

	/**
	 * Uses the entity class name as the mapper namespace, so this entity's statements must live
	 * under that name.
	 */
	@Override
	public String getNamespace() {
		return ActExecutionPo.class.getName();
	}

	@Override
	public void multipleInstancesRejectAdjust(String procInstId) {
		// 引用关系（外键）决定顺序：先删子执行的变量、事件订阅，再把子执行挂到根执行下，最后删空闲的子执行
		deleteByKey("delIdleChildVariables", procInstId);
		deleteByKey("delIdleChildEventSubscrs", procInstId);
		updateByKey("reparentChildren", procInstId);
		deleteByKey("delIdleChildren", procInstId);
		// Runs last, so the root is adjusted only after its idle children have been removed.
		updateByKey("activateAloneRoot", procInstId);
	}

	@Override
	public void delByInstList(List<String> procInstIds) {
		// A null or empty list runs no statements at all.
		if (procInstIds == null || procInstIds.isEmpty()) {
			return;
		}
		// 先删引用执行的数据，再断开执行之间的引用，子执行先于根执行删除
		deleteByKey("delIdentityLinksByInstList", procInstIds);
		deleteByKey("delVariablesByInstList", procInstIds);
		deleteByKey("delEventSubscrsByInstList", procInstIds);
		deleteByKey("delJobsByInstList", procInstIds);
		deleteByKey("delTasksByInstList", procInstIds);
		// Runs after tasks, jobs, subscriptions, variables and identity links are gone, and before
		// any execution row is deleted.
		updateByKey("unlinkByInstList", procInstIds);
		deleteByKey("delChildrenByInstList", procInstIds);
		deleteByKey("delByInstList", procInstIds);
	}
}
