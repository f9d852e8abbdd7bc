/*
 * Repository for historical process instances. It adds navigation up to the top instance and down
 * through child instance IDs. It also offers lookups by definition key together with a formal
 * value, and by a list of definition IDs.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程实例历史 仓库接口
 * </pre>
 */
public interface BpmInstHisRepository extends IRepository<String, BpmInstHisPo, BpmInstHis> {

	/**
	 * 历史实例所在的顶级实例（沿父实例向上，直到没有父实例）。
	 */
	public IBpmProcInst getTopBpmProcInst(String id);

	/**
	 * 历史实例树的ID：parentId 自身在前，随后是其子实例（isIncludeChild 时含各级子实例）。
	 */
	public List<String> findIdsByParentId(String parentId, boolean isIncludeChild);

	public List<BpmInstHisPo> findByDefKeyFormal(String defKey, String formal);

	public List<BpmInstHisPo> findByDefId(List<String> defIds);
}
