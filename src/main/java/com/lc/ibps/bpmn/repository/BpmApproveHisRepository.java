/*
 * Declares lookups for BpmApprovePo records through the generic IRepository, keyed by String ids
 * with BpmApprove as the domain type; every method returns a list of persistence entities, not
 * domain objects.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;

public interface BpmApproveHisRepository extends IRepository<String, BpmApprovePo, BpmApprove> {

	public List<BpmApprovePo> queryHistorys(String instId);

	public List<BpmApprovePo> queryHistorys(String instId, String orderBy);

	public List<BpmApprovePo> findHisByInstNodeId(String instId, String nodeId,	boolean isMineDone);

	public List<BpmApprovePo> findHisByPinstDefId(String pInstId, String pDefKey);

	public List<BpmApprovePo> findAllHis();
}
