/*
 * Read-side data access for notification receiver records, binding the inherited MyBatis query
 * methods to BpmOperNotifyRecerPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：消息接收人 数据查询实现类
 * </pre>
 */
@Repository
public class BpmOperNotifyRecerQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperNotifyRecerPo> implements BpmOperNotifyRecerQueryDao {

	/**
	 * Same namespace as the receiver write DAO, taken from BpmOperNotifyRecerPo's fully qualified
	 * class name.
	 */
	@Override
	public String getNamespace() {
		return BpmOperNotifyRecerPo.class.getName();
	}
}
