package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;

/**
 * <pre> 
 * 描述：引擎历史任务（ACT_HI_TASKINST） 数据查询接口
 * </pre>
 */
public interface ActHiTaskInstQueryDao extends IQueryDao<String, ActHiTaskInstPo> {
}
