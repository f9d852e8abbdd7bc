/*
 * Repository for task changes such as transfers and delegations. It adds cascade loading with
 * executors, per-task lookups filtered by change status, a lookup by a list of instances and a
 * count over a query filter.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：任务变更（转办、代理） 仓库接口
 * </pre>
 */
public interface BpmTaskChangeRepository extends IRepository<String, BpmTaskChangePo, BpmTaskChange> {

	/**
	 * 变更及其执行人（带姓名）
	 */
	BpmTaskChangePo loadCascade(String id);

	/**
	 * 用户对任务所做的、处于该状态的变更数
	 */
	String getStatus(String taskId, String currentUserId, String changeStatusRunning);

	/**
	 * 任务在该状态的变更的执行人：employee（执行人类型）、oid（原执行人）、id（执行人）
	 */
	List<Map<String, String>> findUserByTask(String taskId, String changeStatus);

	/**
	 * Returns the change records of a task in the given status, while findUserByTask returns
	 * executor maps for the same task and status.
	 */
	List<BpmTaskChangePo> findByTask(String taskId, String changeStatus);

	/**
	 * 流程实例（ID列表）的变更
	 */
	List<BpmTaskChangePo> findByInst(List<String> instList);

	/**
	 * 条件选中的变更数
	 */
	Integer queryCount(QueryFilter queryFilter);
}
