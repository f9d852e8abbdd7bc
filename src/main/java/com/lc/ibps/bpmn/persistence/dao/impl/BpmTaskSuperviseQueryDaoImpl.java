/*
 * Read-side data access for reminder and supervision settings, binding the inherited MyBatis query
 * methods to BpmTaskSupervisePo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：催办督办设置 数据查询实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskSupervisePo> implements BpmTaskSuperviseQueryDao {

	/**
	 * Same namespace as the supervision settings write DAO, derived from BpmTaskSupervisePo's
	 * class name.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSupervisePo.class.getName();
	}
}
