package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

/**
 * <pre> 
 * 描述：流程操作消息 数据查询接口
 * </pre>
 */
public interface BpmOperNotifyQueryDao extends IQueryDao<String, BpmOperNotifyPo> {
}
