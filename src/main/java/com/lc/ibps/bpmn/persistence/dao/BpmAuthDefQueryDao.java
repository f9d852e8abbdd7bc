package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

/**
 * <pre> 
 * 描述：流程授权的流程定义 数据查询接口
 * </pre>
 */
public interface BpmAuthDefQueryDao extends IQueryDao<String, BpmAuthDefPo> {
}
