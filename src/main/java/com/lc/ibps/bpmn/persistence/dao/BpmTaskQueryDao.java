package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;
import java.util.Map;

/**
 * <pre> 
 * 描述：流程任务 数据查询接口
 * </pre>
 */
public interface BpmTaskQueryDao extends IQueryDao<String, BpmTaskPo> {

	/**
	 * 引擎任务ID对应的任务
	 */
	BpmTaskPo getByRelateTask(String taskId);

	/**
	 * 条件选中的任务的执行人：候选人及运行中的变更执行人（变更执行人的类型为 employee）
	 * @param params 任务条件（QueryFilter 的参数）
	 */
	List<BpmTaskAssignPo> findPendingAssign(Map<String, Object> params);
}
