package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;

/**
 * <pre> 
 * 描述：引擎运行任务（ACT_RU_TASK） 数据查询接口
 * </pre>
 */
public interface ActTaskQueryDao extends IQueryDao<String, ActTaskPo> {
}
