/*
 * Write-side data access for triggered-process records, binding the MyBatis base DAO operations to
 * BpmTrigerFlowPo with string keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：触发流程 数据操作实现类
 * </pre>
 */
@Repository
public class BpmTrigerFlowDaoImpl extends MyBatisDaoImpl<String, BpmTrigerFlowPo> implements BpmTrigerFlowDao {

	/**
	 * The namespace is BpmTrigerFlowPo's fully qualified class name, shared with the matching
	 * query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTrigerFlowPo.class.getName();
	}
}
