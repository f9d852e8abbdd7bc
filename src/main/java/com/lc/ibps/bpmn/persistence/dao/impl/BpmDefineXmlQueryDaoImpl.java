/*
 * Read-side data access for process definition XML records, binding the shared MyBatis query base
 * to BpmDefineXmlPo with string keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程定义XML 数据查询实现类
 * </pre>
 */
@Repository
public class BpmDefineXmlQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefineXmlPo> implements BpmDefineXmlQueryDao {

	/**
	 * Returns the same fully qualified class name as the write DAO, so both DAOs for this entity
	 * report one namespace string.
	 */
	@Override
	public String getNamespace() {
		return BpmDefineXmlPo.class.getName();
	}
}
