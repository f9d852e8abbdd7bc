/*
 * Repository for supervision settings, adding a lookup of the settings that belong to one reminder
 * setting, by that setting's ID.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSupervise;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import java.util.List;

/**
 * <pre> 
 * 描述：催办督办设置 仓库接口；查得的督办设置带其被督办人
 * </pre>
 */
public interface BpmTaskSuperviseRepository extends IRepository<String, BpmTaskSupervisePo, BpmTaskSupervise> {

	List<BpmTaskSupervisePo> findByReminderId(String reminderId);
}
