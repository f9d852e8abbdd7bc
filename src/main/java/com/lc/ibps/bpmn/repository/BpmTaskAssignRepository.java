package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;

/**
 * <pre>
 * 描述：任务候选人 仓库接口
 * </pre>
 */
public interface BpmTaskAssignRepository extends IRepository<String, BpmTaskAssignPo, BpmTaskAssign> {

	/**
	 * 任务的候选人
	 */
	List<BpmTaskAssignPo> getByTask(String taskId);

	/**
	 * 任务中某类型的某候选人，没有时为null
	 */
	BpmTaskAssignPo getByTaskExeType(String taskId, String executorId, String type);

	/**
	 * 流程实例（ID列表）的候选人
	 */
	List<BpmTaskAssignPo> getByInst(List<String> instList);

	/**
	 * 条件选中的候选人ID（不重复）
	 */
	List<String> queryALLExecutor(QueryFilter queryFilter);

	/**
	 * 以该组为候选人的任务候选人数
	 */
	Integer countGroup(String groupId);
}
