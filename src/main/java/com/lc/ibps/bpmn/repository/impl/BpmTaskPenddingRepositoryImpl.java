/*
 * Stores and reads pending-task records through the injected query DAO under the shared internal
 * cache name. List lookups go through the inherited findByKey, while the single executor lookup
 * queries the DAO directly.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;
import com.lc.ibps.bpmn.repository.BpmTaskPenddingRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 *
 * 描述：待处理任务 处理实现类
 * </pre>
 */
@Repository
public class BpmTaskPenddingRepositoryImpl extends AbstractRepository<String,BpmTaskPenddingPo,BpmTaskPendding> implements BpmTaskPenddingRepository {
	@Resource
	private BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao;

	@Override
	protected Class<BpmTaskPenddingPo> getPoClass() {
		return BpmTaskPenddingPo.class;
	}

	@Override
	public BpmTaskPendding newInstance() {
		BpmTaskPenddingPo po = new BpmTaskPenddingPo();
		BpmTaskPendding bpmTaskPendding = new BpmTaskPendding();
		bpmTaskPendding.setData(po);
		return bpmTaskPendding;
	}

	@Override
	public BpmTaskPendding newInstance(BpmTaskPenddingPo po) {
		BpmTaskPendding bpmTaskPendding = new BpmTaskPendding();
		bpmTaskPendding.setData(po);
		return bpmTaskPendding;
	}
	

	@Override
	protected IQueryDao<String, BpmTaskPenddingPo> getQueryDao() {
		return bpmTaskPenddingQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public List<BpmTaskPenddingPo> findTaskPendding(){
		// The same statement name is given for both keys, and the parameter map carries no values,
		// so every row the statement selects is returned.
		return this.findByKey("findTaskPendding", "findTaskPendding", b().p());
	}
	
	@Override
	public List<BpmTaskPenddingPo> findByTaskId(String taskId){
		// As with findTaskPendding, one statement name serves both keys, filtered only by taskId.
		return this.findByKey("findByTaskId", "findByTaskId", b().a("taskId", taskId).p());
	}
	
	@Override
	public BpmTaskPenddingPo getByTaskIdExecutor(String taskId, String executor){
		// Unlike the list lookups, this bypasses findByKey and get. It returns whatever the DAO's
		// getByKey yields for the task and executor pair.
		return bpmTaskPenddingQueryDao.getByKey("getByTaskIdExecutor", b().a("taskId", taskId).a("executor", executor).p());
	}
}
