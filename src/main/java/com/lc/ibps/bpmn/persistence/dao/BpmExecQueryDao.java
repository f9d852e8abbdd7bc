package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程执行堆栈 数据查询接口
 * </pre>
 */
public interface BpmExecQueryDao extends IQueryDao<String, BpmExecPo> {

	/**
	 * 办理了该执行所属任务的用户ID（取自审批意见，含已归档的意见）。
	 */
	List<String> findAuditorsById(String id);
}
