/*
 * Read-side queries for countersign vote records keyed by instance and node, by task, or by batch;
 * most per-node queries have an overload that adds a batch argument.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import java.util.List;

/**
 * <pre> 
 * 描述：会签投票 数据查询接口；带 batch 的方法只取该批次（batch 为空时不限批次）
 * </pre>
 */
public interface BpmTaskSignQueryDao extends IQueryDao<String, BpmTaskSignPo> {

	/** 实例节点的会签记录，按序号 */
	List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId);

	/**
	 * Same as the two-argument form, limited to one batch.
	 */
	List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId, String batch);

	/** 实例节点某序号的会签记录 */
	List<BpmTaskSignPo> getByInstNodeIdx(String instId, String nodeId, Integer index);

	List<BpmTaskSignPo> getByInstNodeIdx(String instId, String nodeId, Integer index, String batch);

	/** 实例节点的最大序号，没有记录时为0 */
	Integer getMaxByInstNode(String instId, String nodeId);

	/**
	 * Batch-limited form of the maximum index.
	 */
	Integer getMaxByInstNode(String instId, String nodeId, String batch);

	/**
	 * One record for the task; the overloads below narrow it by index or by qualifiedId, and
	 * findByTaskId returns all of the task's records.
	 */
	BpmTaskSignPo getByTaskId(String taskId);

	BpmTaskSignPo getByTaskId(String taskId, Integer index);

	BpmTaskSignPo getByTaskId(String taskId, String qualifiedId);

	/** 实例节点已投票的会签记录 */
	List<BpmTaskSignPo> findResByInstNode(String instId, String nodeId);

	List<BpmTaskSignPo> findResByInstNode(String instId, String nodeId, String batch);

	/** 实例节点所有批次的会签记录 */
	List<BpmTaskSignPo> findByInstNode(String instId, String nodeId);

	/**
	 * All records of one batch.
	 */
	List<BpmTaskSignPo> findByBatch(String batch);

	/**
	 * The record of a batch at index idx.
	 */
	BpmTaskSignPo getByBatchIdx(String batch, Integer idx);

	/** 任务是否有会签记录 */
	boolean isSign(String taskId);

	List<BpmTaskSignPo> findByTaskId(String taskId);
}
