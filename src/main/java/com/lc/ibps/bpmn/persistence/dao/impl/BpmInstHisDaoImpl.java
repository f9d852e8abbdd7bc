/*
 * Write-side data access for process instance history records, binding the MyBatis base DAO
 * operations to BpmInstHisPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程实例历史 数据写入实现类
 * </pre>
 */
@Repository
public class BpmInstHisDaoImpl extends MyBatisDaoImpl<String, BpmInstHisPo> implements BpmInstHisDao {

	/**
	 * The namespace is BpmInstHisPo's fully qualified class name, the same string the query DAO
	 * returns.
	 */
	@Override
	public String getNamespace() {
		return BpmInstHisPo.class.getName();
	}
}
