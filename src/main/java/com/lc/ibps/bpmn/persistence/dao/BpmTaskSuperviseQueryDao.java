package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

/**
 * <pre> 
 * 描述：催办督办设置 数据查询接口
 * </pre>
 */
public interface BpmTaskSuperviseQueryDao extends IQueryDao<String, BpmTaskSupervisePo> {
}
