package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseUser;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

/**
 * <pre> 
 * 描述：指定被督办人 仓库接口
 * </pre>
 */
public interface BpmTaskSuperviseUserRepository extends IRepository<String, BpmTaskSuperviseUserPo, BpmTaskSuperviseUser> {
}
