package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

/**
 * <pre> 
 * 描述：指定被督办人 数据查询接口
 * </pre>
 */
public interface BpmTaskSuperviseUserQueryDao extends IQueryDao<String, BpmTaskSuperviseUserPo> {
}
