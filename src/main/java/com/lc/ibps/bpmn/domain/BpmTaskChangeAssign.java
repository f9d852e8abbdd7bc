/*
 * Persists the executor rows that hang under a task change record, one row per agent. It uses a
 * DAO and a query DAO fetched from the Spring context on first use and cached on the instance. It
 * adds nothing beyond wiring those DAOs and the cache name into the base domain class;
 * BpmTaskChange.assign drives it by setting data and calling create().
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * 描述：任务变更的执行人 领域对象
 * </pre>
 */
@Transactional
@Scope("prototype")
public class BpmTaskChangeAssign extends AbstractDomain<String, BpmTaskChangeAssignPo> {
	private BpmTaskChangeAssignDao bpmTaskChangeAssignDao;
	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao;

	/**
	 * Looks the DAO up on the first call and keeps it; later calls reuse it.
	 */
	private BpmTaskChangeAssignDao bpmTaskChangeAssignDao() {
		if (bpmTaskChangeAssignDao == null) {
			bpmTaskChangeAssignDao = AppUtil.getBean(BpmTaskChangeAssignDao.class);
		}
		return bpmTaskChangeAssignDao;
	}

	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao() {
		if (bpmTaskChangeAssignQueryDao == null) {
			bpmTaskChangeAssignQueryDao = AppUtil.getBean(BpmTaskChangeAssignQueryDao.class);
		}
		return bpmTaskChangeAssignQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	protected IDao<String, BpmTaskChangeAssignPo> getInternalDao() {
		return bpmTaskChangeAssignDao();
	}

	@Override
	protected IQueryDao<String, BpmTaskChangeAssignPo> getInternalQueryDao() {
		return bpmTaskChangeAssignQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Uses the same running cache name as BpmTaskChange, whose change rows these belong to.
		return "ibps.bpm.running";
	}
}
