/*
 * Repository for the process definitions attached to a process authorization, adding a lookup of
 * those definitions by authorization ID.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAuthDef;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程授权的流程定义 仓库接口
 * </pre>
 */
public interface BpmAuthDefRepository extends IRepository<String, BpmAuthDefPo, BpmAuthDef> {

	List<BpmAuthDefPo> findByAuthId(String authId);
}
