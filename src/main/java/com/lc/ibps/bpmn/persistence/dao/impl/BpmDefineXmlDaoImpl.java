/*
 * Write-side data access for process definition XML records, binding the shared MyBatis base DAO
 * to BpmDefineXmlPo with string keys.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程定义XML 数据操作实现类
 * </pre>
 */
@Repository
public class BpmDefineXmlDaoImpl extends MyBatisDaoImpl<String, BpmDefineXmlPo> implements BpmDefineXmlDao {

	/**
	 * The namespace is the entity's fully qualified class name, so moving or renaming
	 * BpmDefineXmlPo changes the string returned here.
	 */
	@Override
	public String getNamespace() {
		return BpmDefineXmlPo.class.getName();
	}
}
