package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;

/**
 * <pre> 
 * 描述：任务候选人 数据查询接口
 * </pre>
 */
public interface BpmTaskAssignQueryDao extends IQueryDao<String, BpmTaskAssignPo> {

	/**
	 * 条件选中的候选人行的候选人ID（不重复）
	 */
	List<String> queryALLExecutor(QueryFilter queryFilter);

	/**
	 * 以该组为候选人的行数
	 */
	Integer countGroup(String groupId);
}
