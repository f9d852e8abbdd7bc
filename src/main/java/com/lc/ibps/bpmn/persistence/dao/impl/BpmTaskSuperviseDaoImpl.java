/*
 * Write-side data access for reminder and supervision settings, binding the MyBatis base DAO
 * operations to BpmTaskSupervisePo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：催办督办设置 数据操作实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseDaoImpl extends MyBatisDaoImpl<String, BpmTaskSupervisePo> implements BpmTaskSuperviseDao {

	/**
	 * Returns BpmTaskSupervisePo's fully qualified class name, shared with the matching query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSupervisePo.class.getName();
	}
}
