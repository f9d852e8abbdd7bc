/*
 * Read-side data access for process execution order records, binding the inherited MyBatis query
 * methods to BpmExecSeqPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程执行顺序 数据查询实现类
 * </pre>
 */
@Repository
public class BpmExecSeqQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecSeqPo> implements BpmExecSeqQueryDao {

	/**
	 * Same namespace string as the write DAO, taken from BpmExecSeqPo's fully qualified class
	 * name.
	 */
	@Override
	public String getNamespace() {
		return BpmExecSeqPo.class.getName();
	}
}
