package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

/**
 * <pre> 
 * 描述：催办督办设置 数据操作接口
 * </pre>
 */
public interface BpmTaskSuperviseDao extends IDao<String, BpmTaskSupervisePo> {
}
