/*
 * Read-side data access for process form permission records, binding the inherited MyBatis query
 * methods to BpmFormRightsPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程表单权限 数据查询实现类
 * </pre>
 */
@Repository
public class BpmFormRightsQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmFormRightsPo> implements BpmFormRightsQueryDao {

	/**
	 * Same namespace as the write DAO, built from BpmFormRightsPo's class name, so a rename of
	 * that class affects both.
	 */
	@Override
	public String getNamespace() {
		return BpmFormRightsPo.class.getName();
	}
}
