/*
 * Write-side data access for process operation notification records, binding the MyBatis base DAO
 * operations to BpmOperNotifyPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程操作消息 数据写入实现类
 * </pre>
 */
@Repository
public class BpmOperNotifyDaoImpl extends MyBatisDaoImpl<String, BpmOperNotifyPo> implements BpmOperNotifyDao {

	/**
	 * The namespace is BpmOperNotifyPo's fully qualified class name and changes if that class is
	 * renamed or moved.
	 */
	@Override
	public String getNamespace() {
		return BpmOperNotifyPo.class.getName();
	}
}
