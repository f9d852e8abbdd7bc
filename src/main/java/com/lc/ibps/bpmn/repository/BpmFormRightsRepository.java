/*
 * Repository for a process's form permission records. It adds a lookup of all records of a
 * definition and a lookup of one record by definition, node and rights type.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmFormRights;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程表单权限 仓库接口
 * </pre>
 */
public interface BpmFormRightsRepository extends IRepository<String, BpmFormRightsPo, BpmFormRights> {

	List<BpmFormRightsPo> findByDefId(String defId);

	/**
	 * 流程某级别的表单权限；nodeId 为空时取流程级（无节点）的权限
	 */
	BpmFormRightsPo getByDefIdAndNodeIdAndRightsType(String defId, String nodeId, String rightsType);
}
