/*
 * Write-side data access for supervision records, binding the MyBatis base DAO operations to
 * BpmTaskSuperviseRecPo with string keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：督办记录 数据操作实现类
 * </pre>
 */
@Repository
public class BpmTaskSuperviseRecDaoImpl extends MyBatisDaoImpl<String, BpmTaskSuperviseRecPo> implements BpmTaskSuperviseRecDao {

	/**
	 * The namespace is BpmTaskSuperviseRecPo's fully qualified class name, the same string the
	 * query DAO returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskSuperviseRecPo.class.getName();
	}
}
