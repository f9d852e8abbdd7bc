/*
 * Write-side data access for countersign vote records, binding the MyBatis base DAO operations to
 * BpmTaskSignPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：会签投票 数据写入实现类
 * </pre>
 */
@Repository
public class BpmTaskSignDaoImpl extends MyBatisDaoImpl<String, BpmTaskSignPo> implements BpmTaskSignDao {

	/**
	 * The namespace is BpmTaskSignPo's fully qualified class name and follows any rename or move
	 * of that class.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSignPo.class.getName();
	}
}
