package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

/**
 * <pre> 
 * 描述：流程审批意见 数据写入接口
 * </pre>
 */
public interface BpmApproveDao extends IDao<String, BpmApprovePo> {
}
