/*
 * Repository for flows triggered from a process, looked up for a whole definition or for one node
 * of it.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTrigerFlow;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

import java.util.List;

/**
 * <pre> 
 * 描述：触发流程 仓库接口；查得的触发流程带其参数
 * </pre>
 */
public interface BpmTrigerFlowRepository extends IRepository<String, BpmTrigerFlowPo, BpmTrigerFlow> {

	List<BpmTrigerFlowPo> findByDefId(String defId);

	/**
	 * Narrows findByDefId to a single node.
	 */
	List<BpmTrigerFlowPo> findByDefIdAndNodeId(String defId, String nodeId);
}
