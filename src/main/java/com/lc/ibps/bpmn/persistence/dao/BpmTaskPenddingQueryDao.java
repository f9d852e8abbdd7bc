package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

/**
 * <pre> 
 * 描述：待办推送记录 数据查询接口
 * </pre>
 */
public interface BpmTaskPenddingQueryDao extends IQueryDao<String, BpmTaskPenddingPo> {
}
