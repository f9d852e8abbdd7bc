/*
 * Persists and reads process execution-sequence records. The base repository works with
 * BpmExecSeqPo through the query DAO returned by getQueryDao, and newInstance wraps a record in
 * its BpmExecSeq domain object. The two finders each pass a single id to a named statement of that
 * same DAO.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmExecSeq;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import com.lc.ibps.bpmn.repository.BpmExecSeqRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程执行顺序 仓库实现类
 * </pre>
 */
@Repository
public class BpmExecSeqRepositoryImpl extends AbstractRepository<String, BpmExecSeqPo, BpmExecSeq> implements BpmExecSeqRepository {
	/**
	 * Injected DAO that getQueryDao hands to the base class and that both finders below call
	 * directly.
	 */
	@Resource
	private BpmExecSeqQueryDao bpmExecSeqQueryDao;

	@Override
	protected Class<BpmExecSeqPo> getPoClass() {
		return BpmExecSeqPo.class;
	}

	@Override
	public BpmExecSeq newInstance() {
		BpmExecSeq bpmExecSeq = new BpmExecSeq();
		// Starts from an empty record so the new domain object always has data to fill.
		bpmExecSeq.setData(new BpmExecSeqPo());
		return bpmExecSeq;
	}

	@Override
	public BpmExecSeq newInstance(BpmExecSeqPo po) {
		BpmExecSeq bpmExecSeq = new BpmExecSeq();
		bpmExecSeq.setData(po);
		return bpmExecSeq;
	}

	@Override
	protected IQueryDao<String, BpmExecSeqPo> getQueryDao() {
		return bpmExecSeqQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public List<BpmExecSeqPo> findByTargetExecId(String targetExecId) {
		// Passes the target execution id straight to the named statement; the source-instance
		// lookup below works the same way with its own statement.
		return bpmExecSeqQueryDao.findByKey("findByTargetExecId", targetExecId);
	}

	@Override
	public List<BpmExecSeqPo> findBySrcProcExecId(String srcProcExecId) {
		return bpmExecSeqQueryDao.findByKey("findBySrcProcExecId", srcProcExecId);
	}
}
