/*
 * Repository for records of pending tasks pushed to executors. It looks up all records, all
 * records of one task, or the single record for one task and executor.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import java.util.List;

/**
 * <pre>
 * 描述：待办推送记录 仓库接口
 * </pre>
 */
public interface BpmTaskPenddingRepository extends IRepository<String, BpmTaskPenddingPo, BpmTaskPendding> {

	/**
	 * 所有待办推送记录
	 */
	List<BpmTaskPenddingPo> findTaskPendding();

	/**
	 * Returns a task's records for every executor; getByTaskIdExecutor narrows this to one
	 * executor.
	 */
	List<BpmTaskPenddingPo> findByTaskId(String taskId);

	/**
	 * 任务推送给某执行人的记录，没有时为null
	 */
	BpmTaskPenddingPo getByTaskIdExecutor(String taskId, String executor);
}
