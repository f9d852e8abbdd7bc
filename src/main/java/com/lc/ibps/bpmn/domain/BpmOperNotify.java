/*
 * Domain object for notification messages and their recipient rows. The recipients are written
 * through a separate DAO and keyed by the message id. saveCascade saves the message, optionally
 * clears the old recipients, then inserts the current recipient list. deleteByIdsCascade removes
 * the recipients before the messages. The read overloads mark messages as read for a given user,
 * or for the current context user when none is passed.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：消息 处理实现类
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmOperNotify extends AbstractDomain<String, BpmOperNotifyPo> {

	private BpmOperNotifyDao bpmOperNotifyDao;

	private BpmOperNotifyQueryDao bpmOperNotifyQueryDao;

	private BpmOperNotifyRecerDao bpmOperNotifyRecerDao;

	@Override
	protected void init() {
	}

	/**
	 * These accessors are public, so callers can reach the DAOs without going through the domain
	 * methods.
	 */
	public BpmOperNotifyDao bpmOperNotifyDao() {
		if (bpmOperNotifyDao == null) {
			bpmOperNotifyDao = AppUtil.getBean(BpmOperNotifyDao.class);
		}
		return bpmOperNotifyDao;
	}

	public BpmOperNotifyQueryDao bpmOperNotifyQueryDao() {
		if (bpmOperNotifyQueryDao == null) {
			bpmOperNotifyQueryDao = AppUtil.getBean(BpmOperNotifyQueryDao.class);
		}
		return bpmOperNotifyQueryDao;
	}

	public BpmOperNotifyRecerDao bpmOperNotifyRecerDao() {
		if (bpmOperNotifyRecerDao == null) {
			bpmOperNotifyRecerDao = AppUtil.getBean(BpmOperNotifyRecerDao.class);
		}
		return bpmOperNotifyRecerDao;
	}

	@Override
	protected IQueryDao<String, BpmOperNotifyPo> getInternalQueryDao() {
		return bpmOperNotifyQueryDao();
	}

	@Override
	protected IDao<String, BpmOperNotifyPo> getInternalDao() {
		return bpmOperNotifyDao();
	}

	/**
	 * 保存消息及接收人
	 */
	public void saveCascade() {
		// The message is saved before recipients are touched. getId() then supplies the key both
		// for the delete and for each recipient's notifyId.
		save();
		//删除原接收人
		if (getData().isDelBeforeSave()) {
			// When isDelBeforeSave is false, the existing recipients are kept and the list below
			// is added on top of them.
			bpmOperNotifyRecerDao().deleteByMainId(getId());
		}
		//保存接收人
		if (BeanUtils.isNotEmpty(getData().getBpmOperNotifyRecerPoList())) {
			for (BpmOperNotifyRecerPo bpmOperNotifyRecerPo : getData().getBpmOperNotifyRecerPoList()) {
				// Each recipient is bound to this message before it is inserted, which overwrites
				// any notifyId it already carried.
				bpmOperNotifyRecerPo.setNotifyId(getId());
				bpmOperNotifyRecerDao().create(bpmOperNotifyRecerPo);
			}
		}
	}

	/**
	 * 批量删除消息及接收人
	 *
	 * @param ids 消息ID数组
	 */
	public void deleteByIdsCascade(String[] ids) {
		// The recipients of every id are removed before the messages themselves are deleted.
		for (String id : ids) {
			//删除接收人
			bpmOperNotifyRecerDao().deleteByMainId(id);
		}
		//删除消息
		deleteByIds(ids);
	}

	/**
	 * 当前用户阅读
	 *
	 * @param id 消息ID
	 */
	public void read(String id) {
		read(id, ContextUtil.getCurrentUserId());
	}

	public void read(String[] ids) {
		// A null or empty array returns at once without touching the DAO.
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		for (String id : ids) {
			read(id);
		}
	}

	/**
	 * 阅读
	 *
	 * @param id 消息ID
	 * @param uid 用户ID
	 */
	public void read(String id, String uid) {
		// The mark is made on the recipient row for this message and user, not on the message
		// record itself.
		bpmOperNotifyRecerDao().read(id, uid);
	}

	public void read(String[] ids, String uid) {
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		for (String id : ids) {
			read(id, uid);
		}
	}
}
