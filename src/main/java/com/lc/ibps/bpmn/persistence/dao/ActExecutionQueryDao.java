package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import java.util.List;

/**
 * <pre> 
 * 描述：引擎执行（ACT_RU_EXECUTION） 数据查询接口
 * </pre>
 */
public interface ActExecutionQueryDao extends IQueryDao<String, ActExecutionPo> {

	/** 以该执行为上级执行的执行ID（子流程实例的根执行） */
	List<String> getBySuperId(String superExecutionId);

	/** 子执行ID */
	List<String> getByParentId(String parentId);

	/** 这些引擎流程实例的全部执行ID */
	List<String> getByInstList(List<String> idList);
}
