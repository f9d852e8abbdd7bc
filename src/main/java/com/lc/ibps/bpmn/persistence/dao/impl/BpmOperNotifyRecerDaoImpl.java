/*
 * Write-side data access for notification receiver records: the base DAO operations, a create that
 * supplies a missing id, a delete keyed by notification id, and an update keyed by notification
 * and receiver.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：消息接收人 数据写入实现类
 * </pre>
 */
@Repository
public class BpmOperNotifyRecerDaoImpl extends MyBatisDaoImpl<String, BpmOperNotifyRecerPo> implements BpmOperNotifyRecerDao {

	/**
	 * The namespace is BpmOperNotifyRecerPo's fully qualified class name, shared with the matching
	 * query DAO.
	 */
	@Override
	public String getNamespace() {
		return BpmOperNotifyRecerPo.class.getName();
	}

	/**
	 * 消息保存接收人时直接经 DAO 新增，没有ID的先给ID
	 */
	@Override
	public void create(BpmOperNotifyRecerPo po) {
		// The id is set on the caller's object before super.create runs, so the caller can read
		// the generated id afterwards; an id that is not blank is kept as given.
		if (StringUtil.isBlank(po.getId())) {
			po.setId(UniqueIdUtil.getId());
		}
		super.create(po);
	}

	/**
	 * Runs the deleteByMainId statement with only notifyId as its parameter, so every receiver row
	 * that statement matches for that notification is affected.
	 */
	@Override
	public void deleteByMainId(String notifyId) {
		deleteByKey("deleteByMainId", b().a("notifyId", notifyId).p());
	}

	/**
	 * Passes both notifyId and receiverId to the read update statement; the update result is not
	 * returned to the caller.
	 */
	@Override
	public void read(String notifyId, String receiverId) {
		updateByKey("read", b().a("notifyId", notifyId).a("receiverId", receiverId).p());
	}
}
