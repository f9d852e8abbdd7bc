package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

/**
 * <pre> 
 * 描述：流程执行顺序 数据查询接口
 * </pre>
 */
public interface BpmExecSeqQueryDao extends IQueryDao<String, BpmExecSeqPo> {
}
