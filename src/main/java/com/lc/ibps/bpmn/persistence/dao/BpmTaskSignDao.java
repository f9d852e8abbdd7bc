package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

/**
 * <pre> 
 * 描述：会签投票 数据写入接口
 * </pre>
 */
public interface BpmTaskSignDao extends IDao<String, BpmTaskSignPo> {
}
