/*
 * Write-side data access for process instance records, binding the MyBatis base DAO operations to
 * BpmInstPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程实例 数据写入实现类
 * </pre>
 */
@Repository
public class BpmInstDaoImpl extends MyBatisDaoImpl<String, BpmInstPo> implements BpmInstDao {

	/**
	 * Returns BpmInstPo's fully qualified class name; renaming or moving that class changes this
	 * namespace.
	 */
	@Override
	public String getNamespace() {
		return BpmInstPo.class.getName();
	}
}
