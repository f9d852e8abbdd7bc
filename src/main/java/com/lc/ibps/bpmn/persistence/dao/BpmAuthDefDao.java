package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

/**
 * <pre> 
 * 描述：流程授权的流程定义 数据操作接口
 * </pre>
 */
public interface BpmAuthDefDao extends IDao<String, BpmAuthDefPo> {
}
