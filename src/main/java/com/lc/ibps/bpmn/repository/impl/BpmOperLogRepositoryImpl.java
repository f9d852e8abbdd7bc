/*
 * Stores process operation-log entries. The base repository reads and writes BpmOperLogPo through
 * the DAO returned by getQueryDao, and newInstance wraps records in BpmOperLog domain objects.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmOperLog;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.repository.BpmOperLogRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程操作日志 仓库实现类
 * </pre>
 */
@Repository
public class BpmOperLogRepositoryImpl extends AbstractRepository<String, BpmOperLogPo, BpmOperLog> implements BpmOperLogRepository {
	@Resource
	private BpmOperLogQueryDao bpmOperLogQueryDao;

	@Override
	protected Class<BpmOperLogPo> getPoClass() {
		return BpmOperLogPo.class;
	}

	@Override
	public BpmOperLog newInstance() {
		// Delegates to the record overload with an empty record, so both overloads build the
		// domain object the same way.
		return newInstance(new BpmOperLogPo());
	}

	@Override
	public BpmOperLog newInstance(BpmOperLogPo po) {
		BpmOperLog bpmOperLog = new BpmOperLog();
		bpmOperLog.setData(po);
		return bpmOperLog;
	}

	@Override
	protected IQueryDao<String, BpmOperLogPo> getQueryDao() {
		return bpmOperLogQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Uses its own cache name, separate from the definition and running-instance repositories.
		return "ibps.bpm.log";
	}
}
