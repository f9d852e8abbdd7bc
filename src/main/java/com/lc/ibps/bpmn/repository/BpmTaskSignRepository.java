/*
 * Repository for countersign votes. It adds lookups of a task's votes by voter, by index or all
 * together, and of an instance node's votes by batch and index. It also offers a check for whether
 * a task has votes, a lookup by a list of instances and the latest result for a node.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import java.util.List;

/**
 * <pre>
 * 描述：会签投票 仓库接口；batch 为空时不限批次
 * </pre>
 */
public interface BpmTaskSignRepository extends IRepository<String, BpmTaskSignPo, BpmTaskSign> {

	/**
	 * 任务中某投票人的会签记录
	 */
	BpmTaskSignPo getByTaskId(String taskId, String qualifiedId);

	/**
	 * 任务中某序号的会签记录
	 */
	BpmTaskSignPo getByTaskId(String taskId, Integer index);

	/**
	 * Returns every vote of the task, across all voters.
	 */
	List<BpmTaskSignPo> findByTaskId(String taskId);

	/**
	 * 实例节点（某批次）的会签记录，按序号
	 */
	List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId, String batch);

	/**
	 * 实例节点（某批次）某序号的会签记录
	 */
	BpmTaskSignPo getByInstNodeIdx(String instId, String nodeId, Integer index, String batch);

	/**
	 * Identifies a vote by batch and index alone, with no instance or node.
	 */
	BpmTaskSignPo getByBatchIdx(String batch, Integer idx);

	/**
	 * 任务是否有会签记录
	 */
	boolean isSign(String taskId);

	/**
	 * 流程实例（ID列表）的会签记录
	 */
	List<BpmTaskSignPo> findByInstId(List<String> instList);

	/**
	 * 实例节点最近有会签结果的记录，没有时为null
	 */
	BpmTaskSignPo getLastResult(String instId, String nodeId);
}
