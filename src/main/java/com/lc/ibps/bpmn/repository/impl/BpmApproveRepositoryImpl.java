/*
 * Repository for process approval opinions on top of the generic AbstractRepository. It wraps
 * BpmApprovePo rows in BpmApprove domain objects and adds two lookups: one by process instance,
 * and one by task and status. Its internal cache name is the same one the business-relation and
 * execution-stack repositories in this package use.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程审批意见 仓库实现类
 * </pre>
 */
@Repository
public class BpmApproveRepositoryImpl extends AbstractRepository<String, BpmApprovePo, BpmApprove> implements BpmApproveRepository {
	@Resource
	private BpmApproveQueryDao bpmApproveQueryDao;

	@Override
	protected Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	public BpmApprove newInstance() {
		BpmApprove bpmApprove = new BpmApprove();
		bpmApprove.setData(new BpmApprovePo());
		return bpmApprove;
	}

	@Override
	public BpmApprove newInstance(BpmApprovePo po) {
		BpmApprove bpmApprove = new BpmApprove();
		bpmApprove.setData(po);
		return bpmApprove;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getQueryDao() {
		return bpmApproveQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * Calls the DAO directly with the bare instance id as its only parameter. getByTaskId below
	 * instead goes through the inherited getByKey with two named values, taskId and status.
	 */
	@Override
	public List<BpmApprovePo> getByInstId(String instId) {
		return bpmApproveQueryDao.findByKey("getByInstId", instId);
	}

	@Override
	public BpmApprovePo getByTaskId(String taskId, String status) {
		return getByKey("getByTaskId", b().a("taskId", taskId).a("status", status).p());
	}
}
