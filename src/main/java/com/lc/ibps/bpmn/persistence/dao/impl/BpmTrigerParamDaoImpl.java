/*
 * Write-side data access for triggered-process parameter records, binding the MyBatis base DAO
 * operations to BpmTrigerParamPo with string keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerParamDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：触发流程参数 数据操作实现类
 * </pre>
 */
@Repository
public class BpmTrigerParamDaoImpl extends MyBatisDaoImpl<String, BpmTrigerParamPo> implements BpmTrigerParamDao {

	/**
	 * The namespace is BpmTrigerParamPo's fully qualified class name and changes if that class is
	 * renamed or moved.
	 */
	@Override
	public String getNamespace() {
		return BpmTrigerParamPo.class.getName();
	}
}
