/*
 * Implements the engine execution repository on top of AbstractRepository. It names the record
 * class, wraps records into ActExecution domain objects, supplies the query DAO for reads and
 * names the cache area the base class uses.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：引擎执行（ACT_RU_EXECUTION） 仓库实现类
 * </pre>
 */
@Repository
public class ActExecutionRepositoryImpl extends AbstractRepository<String, ActExecutionPo, ActExecution> implements ActExecutionRepository {
	/**
	 * Injected by Spring and handed to the base class through getQueryDao.
	 */
	@Resource
	private ActExecutionQueryDao actExecutionQueryDao;

	@Override
	protected Class<ActExecutionPo> getPoClass() {
		return ActExecutionPo.class;
	}

	/**
	 * Creates a domain object around a new empty record, ready to be filled.
	 */
	@Override
	public ActExecution newInstance() {
		ActExecution actExecution = new ActExecution();
		actExecution.setData(new ActExecutionPo());
		return actExecution;
	}

	/**
	 * Wraps an existing record, such as one read through the DAO.
	 */
	@Override
	public ActExecution newInstance(ActExecutionPo po) {
		ActExecution actExecution = new ActExecution();
		actExecution.setData(po);
		return actExecution;
	}

	@Override
	protected IQueryDao<String, ActExecutionPo> getQueryDao() {
		return actExecutionQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Uses the same cache name, ibps.bpm.running, as BpmApproveHisRepositoryImpl.
		return "ibps.bpm.running";
	}
}
