package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAgentConditionPo;

/**
 * <pre> 
 * 描述：流程代理条件 数据查询接口
 * </pre>
 */
public interface BpmAgentConditionQueryDao extends IQueryDao<String, BpmAgentConditionPo> {
}
