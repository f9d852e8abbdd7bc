package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程审批意见 仓库接口
 * </pre>
 */
public interface BpmApproveRepository extends IRepository<String, BpmApprovePo, BpmApprove> {

	/**
	 * 实例及其子流程实例的审批意见（含已归档的），按时间先后。
	 */
	public List<BpmApprovePo> getByInstId(String instId);

	/**
	 * 任务最新的审批意见；status 不为空时只取该状态的。
	 */
	public BpmApprovePo getByTaskId(String taskId, String status);
}
