/*
 * MyBatis write DAO for engine history task rows; it adds only the namespace lookup to the
 * inherited operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstDao;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：引擎历史任务（ACT_HI_TASKINST） 数据写入实现类
 * </pre>
 */
@Repository
public class ActHiTaskInstDaoImpl extends MyBatisDaoImpl<String, ActHiTaskInstPo> implements ActHiTaskInstDao {

	/**
	 * Returns the entity class name as the mapper namespace.
	 */
	@Override
	public String getNamespace() {
		return ActHiTaskInstPo.class.getName();
	}
}
