package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

/**
 * <pre> 
 * 描述：流程表单权限 数据查询接口
 * </pre>
 */
public interface BpmFormRightsQueryDao extends IQueryDao<String, BpmFormRightsPo> {
}
