/*
 * Write-side data access for process form permission records, reusing the MyBatis base DAO
 * operations for BpmFormRightsPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程表单权限 数据操作实现类
 * </pre>
 */
@Repository
public class BpmFormRightsDaoImpl extends MyBatisDaoImpl<String, BpmFormRightsPo> implements BpmFormRightsDao {

	/**
	 * The namespace is BpmFormRightsPo's fully qualified class name, shared with the matching
	 * query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmFormRightsPo.class.getName();
	}
}
