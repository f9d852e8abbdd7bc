/*
 * Repository for task reminder and warning settings of a process definition, looked up for the
 * whole definition or narrowed to one node.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import java.util.List;

/**
 * <pre> 
 * 描述：任务催办、预警设置 仓库接口；查得的设置带其督办设置和被督办人
 * </pre>
 */
public interface BpmTaskReminderRepository extends IRepository<String, BpmTaskReminderPo, BpmTaskReminder> {

	/**
	 * Returns all settings of the definition, whatever node they belong to.
	 */
	List<BpmTaskReminderPo> findByDefId(String defId);

	/**
	 * 流程节点的催办设置；nodeId 为空时为流程的全部设置
	 */
	List<BpmTaskReminderPo> findByDefIdAndNodeId(String defId, String nodeId);
}
