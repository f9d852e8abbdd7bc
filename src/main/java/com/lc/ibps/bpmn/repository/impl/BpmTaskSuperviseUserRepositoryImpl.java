/*
 * Wraps supervised-user rows (BpmTaskSuperviseUserPo) in BpmTaskSuperviseUser domain objects for
 * the base AbstractRepository. All persistence comes from the base class through the record class,
 * query DAO and cache name given here, with no extra finders.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseUser;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseUserRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：指定被督办人 仓库实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseUserRepositoryImpl extends AbstractRepository<String, BpmTaskSuperviseUserPo, BpmTaskSuperviseUser> implements BpmTaskSuperviseUserRepository {
	/**
	 * Only reaches the base class via getQueryDao.
	 */
	@Resource
	private BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao;

	@Override
	protected Class<BpmTaskSuperviseUserPo> getPoClass() {
		return BpmTaskSuperviseUserPo.class;
	}

	@Override
	public BpmTaskSuperviseUser newInstance() {
		// A fresh empty record is attached so the new domain object never starts without data.
		BpmTaskSuperviseUserPo po = new BpmTaskSuperviseUserPo();
		BpmTaskSuperviseUser bpmTaskSuperviseUser = new BpmTaskSuperviseUser();
		bpmTaskSuperviseUser.setData(po);
		return bpmTaskSuperviseUser;
	}

	@Override
	public BpmTaskSuperviseUser newInstance(BpmTaskSuperviseUserPo po) {
		BpmTaskSuperviseUser bpmTaskSuperviseUser = new BpmTaskSuperviseUser();
		bpmTaskSuperviseUser.setData(po);
		return bpmTaskSuperviseUser;
	}

	@Override
	protected IQueryDao<String, BpmTaskSuperviseUserPo> getQueryDao() {
		return bpmTaskSuperviseUserQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares the "ibps.bpm.def" cache name with the supervise-setting repository.
		return "ibps.bpm.def";
	}
}
