/*
 * Write-side data access for process execution stack records, reusing the MyBatis base DAO
 * operations for BpmExecPo keyed by string ids.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程执行堆栈 数据写入实现类
 * </pre>
 */
@Repository
public class BpmExecDaoImpl extends MyBatisDaoImpl<String, BpmExecPo> implements BpmExecDao {

	/**
	 * Returns BpmExecPo's fully qualified class name, the same string the matching query DAO
	 * returns.
	 */
	@Override
	public String getNamespace() {
		return BpmExecPo.class.getName();
	}
}
