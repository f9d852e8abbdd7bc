/*
 * Wraps supervise-record rows (BpmTaskSuperviseRecPo) in BpmTaskSuperviseRec domain objects for
 * the base AbstractRepository, which takes its record class, DAO and cache name from the
 * overrides. Its only extra query, findExpired, runs the keyed query "findExpired" with no
 * parameters.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRecRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：督办记录 仓库实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRecRepositoryImpl extends AbstractRepository<String, BpmTaskSuperviseRecPo, BpmTaskSuperviseRec> implements BpmTaskSuperviseRecRepository {
	/**
	 * Handed to the base class through getQueryDao; nothing here calls it directly.
	 */
	@Resource
	private BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao;

	@Override
	protected Class<BpmTaskSuperviseRecPo> getPoClass() {
		return BpmTaskSuperviseRecPo.class;
	}

	@Override
	public BpmTaskSuperviseRec newInstance() {
		BpmTaskSuperviseRecPo po = new BpmTaskSuperviseRecPo();
		BpmTaskSuperviseRec bpmTaskSuperviseRec = new BpmTaskSuperviseRec();
		bpmTaskSuperviseRec.setData(po);
		return bpmTaskSuperviseRec;
	}

	@Override
	public BpmTaskSuperviseRec newInstance(BpmTaskSuperviseRecPo po) {
		BpmTaskSuperviseRec bpmTaskSuperviseRec = new BpmTaskSuperviseRec();
		bpmTaskSuperviseRec.setData(po);
		return bpmTaskSuperviseRec;
	}

	@Override
	protected IQueryDao<String, BpmTaskSuperviseRecPo> getQueryDao() {
		return bpmTaskSuperviseRecQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares the "ibps.bpm.running" cache name with the countersign vote repository.
		return "ibps.bpm.running";
	}

	@Override
	public List<BpmTaskSuperviseRecPo> findExpired() {
		// No arguments are passed, so what counts as expired is decided inside the "findExpired"
		// query itself.
		return this.findByKey("findExpired", "findExpired", b().p());
	}
}
