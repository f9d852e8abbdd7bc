/*
 * Write-side data access for task candidate records; apart from the inherited base operations it
 * only overrides create so that a record arriving without an id gets one.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务候选人 数据写入实现类
 * </pre>
 */
@Repository
public class BpmTaskAssignDaoImpl extends MyBatisDaoImpl<String, BpmTaskAssignPo> implements BpmTaskAssignDao {

	/**
	 * The namespace is BpmTaskAssignPo's fully qualified class name, the same string the query DAO
	 * returns.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskAssignPo.class.getName();
	}

	/**
	 * 没有ID的候选人（如加签时直接写入的）在写入时取得新ID
	 */
	@Override
	public void create(BpmTaskAssignPo po) {
		// This check uses StringUtil.isEmpty, whereas the receiver DAO uses isBlank; the new id is
		// set on the passed object, so the caller sees it after create returns.
		if (StringUtil.isEmpty(po.getId())) {
			po.setId(UniqueIdUtil.getId());
		}
		super.create(po);
	}
}
