/*
 * Wraps stored countersign vote rows (BpmTaskSignPo) in BpmTaskSign domain objects and forwards
 * lookups by task, by instance and node, and by batch and index to BpmTaskSignQueryDao. The base
 * AbstractRepository gets its record class, query DAO and cache name from the three overrides.
 * Most finders call the DAO directly, while findByInstId and getLastResult go through named keyed
 * queries.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：会签投票 仓库实现类
 * </pre>
 */
@Repository
public class BpmTaskSignRepositoryImpl extends AbstractRepository<String, BpmTaskSignPo, BpmTaskSign> implements BpmTaskSignRepository {
	/**
	 * The DAO that every finder here delegates to; getQueryDao also hands it to the base class.
	 */
	@Resource
	private BpmTaskSignQueryDao bpmTaskSignQueryDao;

	@Override
	protected Class<BpmTaskSignPo> getPoClass() {
		return BpmTaskSignPo.class;
	}

	@Override
	public BpmTaskSign newInstance() {
		BpmTaskSign bpmTaskSign = new BpmTaskSign();
		bpmTaskSign.setData(new BpmTaskSignPo());
		return bpmTaskSign;
	}

	@Override
	public BpmTaskSign newInstance(BpmTaskSignPo po) {
		BpmTaskSign bpmTaskSign = new BpmTaskSign();
		bpmTaskSign.setData(po);
		return bpmTaskSign;
	}

	@Override
	protected IQueryDao<String, BpmTaskSignPo> getQueryDao() {
		return bpmTaskSignQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as the supervise-record repository, unlike the definition-side
		// repositories, which use "ibps.bpm.def".
		return "ibps.bpm.running";
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, String qualifiedId) {
		return bpmTaskSignQueryDao.getByTaskId(taskId, qualifiedId);
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, Integer index) {
		return bpmTaskSignQueryDao.getByTaskId(taskId, index);
	}

	@Override
	public List<BpmTaskSignPo> findByTaskId(String taskId) {
		return bpmTaskSignQueryDao.findByTaskId(taskId);
	}

	@Override
	public List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId, String batch) {
		return bpmTaskSignQueryDao.getVoteByInstNode(instId, nodeId, batch);
	}

	@Override
	public BpmTaskSignPo getByInstNodeIdx(String instId, String nodeId, Integer index, String batch) {
		// The DAO returns a list even for one index, so several matching rows are possible.
		List<BpmTaskSignPo> list = bpmTaskSignQueryDao.getByInstNodeIdx(instId, nodeId, index, batch);
		// Keeps only the first row in the DAO's order, and returns null when nothing matches, so
		// callers must null-check.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public BpmTaskSignPo getByBatchIdx(String batch, Integer idx) {
		return bpmTaskSignQueryDao.getByBatchIdx(batch, idx);
	}

	@Override
	public boolean isSign(String taskId) {
		return bpmTaskSignQueryDao.isSign(taskId);
	}

	@Override
	public List<BpmTaskSignPo> findByInstId(List<String> instList) {
		// The whole list of instance IDs goes to the keyed query "findByInstId" as the single
		// parameter "instList".
		return bpmTaskSignQueryDao.findByKey("findByInstId", b().a("instList", instList).p());
	}

	@Override
	public BpmTaskSignPo getLastResult(String instId, String nodeId) {
		// Unlike the other finders, this goes through the base class's keyed single-row lookup,
		// not a typed DAO method.
		return getByKey("getLastResult", b().a("instId", instId).a("nodeId", nodeId).p());
	}
}
