/*
 * Read-side data access for process operation notification records, binding the inherited MyBatis
 * query methods to BpmOperNotifyPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程操作消息 数据查询实现类
 * </pre>
 */
@Repository
public class BpmOperNotifyQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperNotifyPo> implements BpmOperNotifyQueryDao {

	/**
	 * Returns the same BpmOperNotifyPo class name as the write DAO, so both report one namespace
	 * string.
	 */
	@Override
	public String getNamespace() {
		return BpmOperNotifyPo.class.getName();
	}
}
