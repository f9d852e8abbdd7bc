/*
 * Wraps reminder/supervision setting rows (BpmTaskSupervisePo) in BpmTaskSupervise domain objects
 * for the base AbstractRepository. The base class takes its record class, DAO and cache name from
 * the overrides. One extra finder lists settings by reminder ID through a keyed query.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSupervise;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：催办督办设置 仓库实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRepositoryImpl extends AbstractRepository<String, BpmTaskSupervisePo, BpmTaskSupervise> implements BpmTaskSuperviseRepository {
	/**
	 * Handed to the base class through getQueryDao; the finder below goes through the base
	 * findByKey rather than this field.
	 */
	@Resource
	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao;

	@Override
	protected Class<BpmTaskSupervisePo> getPoClass() {
		return BpmTaskSupervisePo.class;
	}

	@Override
	public BpmTaskSupervise newInstance() {
		BpmTaskSupervisePo po = new BpmTaskSupervisePo();
		BpmTaskSupervise bpmTaskSupervise = new BpmTaskSupervise();
		bpmTaskSupervise.setData(po);
		return bpmTaskSupervise;
	}

	@Override
	public BpmTaskSupervise newInstance(BpmTaskSupervisePo po) {
		BpmTaskSupervise bpmTaskSupervise = new BpmTaskSupervise();
		bpmTaskSupervise.setData(po);
		return bpmTaskSupervise;
	}

	@Override
	protected IQueryDao<String, BpmTaskSupervisePo> getQueryDao() {
		return bpmTaskSuperviseQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Uses the definition-side cache name, while the supervise-record repository uses
		// "ibps.bpm.running".
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmTaskSupervisePo> findByReminderId(String reminderId) {
		// The reminder ID is the only parameter, named "reminderId", and an empty match yields
		// whatever list the base query returns.
		return this.findByKey("findByReminderId", "findByReminderId", b().a("reminderId", reminderId).p());
	}
}
