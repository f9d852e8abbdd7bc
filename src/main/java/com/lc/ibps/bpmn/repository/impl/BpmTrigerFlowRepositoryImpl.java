/*
 * Wraps trigger-flow rows (BpmTrigerFlowPo) in BpmTrigerFlow domain objects for the base
 * AbstractRepository, which reads the record class, DAO and cache name from the overrides. Both
 * finders run one keyed query, "findByDefIdAndNodeId". The definition-only lookup passes a null
 * node ID to it.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTrigerFlow;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：触发流程 仓库实现类
 * </pre>
 */
@Repository
public class BpmTrigerFlowRepositoryImpl extends AbstractRepository<String, BpmTrigerFlowPo, BpmTrigerFlow> implements BpmTrigerFlowRepository {
	/**
	 * Given to the base class through getQueryDao; the finders use the base findByKey.
	 */
	@Resource
	private BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao;

	@Override
	protected Class<BpmTrigerFlowPo> getPoClass() {
		return BpmTrigerFlowPo.class;
	}

	@Override
	public BpmTrigerFlow newInstance() {
		BpmTrigerFlowPo po = new BpmTrigerFlowPo();
		BpmTrigerFlow bpmTrigerFlow = new BpmTrigerFlow();
		bpmTrigerFlow.setData(po);
		return bpmTrigerFlow;
	}

	@Override
	public BpmTrigerFlow newInstance(BpmTrigerFlowPo po) {
		BpmTrigerFlow bpmTrigerFlow = new BpmTrigerFlow();
		bpmTrigerFlow.setData(po);
		return bpmTrigerFlow;
	}

	@Override
	protected IQueryDao<String, BpmTrigerFlowPo> getQueryDao() {
		return bpmTrigerFlowQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Definition-side cache name, the same one the supervise-setting repositories use.
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmTrigerFlowPo> findByDefId(String defId) {
		// Reuses the node-level query with nodeId null, so one query definition serves both
		// lookups.
		return findByDefIdAndNodeId(defId, null);
	}

	@Override
	public List<BpmTrigerFlowPo> findByDefIdAndNodeId(String defId, String nodeId) {
		// Both values go in as named parameters "defId" and "nodeId", even when nodeId is null.
		return this.findByKey("findByDefIdAndNodeId", "findByDefIdAndNodeId",
				b().a("defId", defId).a("nodeId", nodeId).p());
	}
}
