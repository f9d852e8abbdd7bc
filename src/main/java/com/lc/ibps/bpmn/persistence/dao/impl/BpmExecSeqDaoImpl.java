/*
 * Write-side data access for process execution order records, binding the MyBatis base DAO
 * operations to BpmExecSeqPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程执行顺序 数据写入实现类
 * </pre>
 */
@Repository
public class BpmExecSeqDaoImpl extends MyBatisDaoImpl<String, BpmExecSeqPo> implements BpmExecSeqDao {

	/**
	 * The namespace is BpmExecSeqPo's fully qualified class name and follows any rename or package
	 * move of that class.
	 */
	@Override
	public String getNamespace() {
		return BpmExecSeqPo.class.getName();
	}
}
