/*
 * Write-side data access for records of the assignees a task change applies to, binding the
 * MyBatis base DAO operations to BpmTaskChangeAssignPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务变更的执行人 数据写入实现类
 * </pre>
 */
@Repository
public class BpmTaskChangeAssignDaoImpl extends MyBatisDaoImpl<String, BpmTaskChangeAssignPo> implements BpmTaskChangeAssignDao {

	/**
	 * The namespace is BpmTaskChangeAssignPo's fully qualified class name, shared with the
	 * matching query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskChangeAssignPo.class.getName();
	}
}
