package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

/**
 * <pre> 
 * 描述：任务变更 数据查询接口
 * </pre>
 */
public interface BpmTaskChangeQueryDao extends IQueryDao<String, BpmTaskChangePo> {

	/**
	 * 用户对任务所做的、处于该状态的变更数
	 * @param taskId 任务ID
	 * @param ownerId 变更人（原执行人）
	 * @param status 变更状态
	 */
	Integer getStatus(String taskId, String ownerId, String status);
}
