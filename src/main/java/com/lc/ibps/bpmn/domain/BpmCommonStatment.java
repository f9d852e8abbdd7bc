/*
 * Persistence domain for users' common approval phrases, with one bulk update that cancels a
 * user's default phrase for an action. Unlike most domains in this package, it does not override
 * getInternalCacheName. Both DAOs are resolved lazily from the application context and kept per
 * instance.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentDao;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：常用语 领域对象
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmCommonStatment extends AbstractDomain<String, BpmCommonStatmentPo> {

	private BpmCommonStatmentDao bpmCommonStatmentDao;
	private BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao;

	@Override
	protected void init() {
	}

	/**
	 * Looked up only on the first call and kept in the field afterwards.
	 */
	private BpmCommonStatmentDao bpmCommonStatmentDao() {
		if (bpmCommonStatmentDao == null) {
			bpmCommonStatmentDao = AppUtil.getBean(BpmCommonStatmentDao.class);
		}
		return bpmCommonStatmentDao;
	}

	private BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao() {
		if (bpmCommonStatmentQueryDao == null) {
			bpmCommonStatmentQueryDao = AppUtil.getBean(BpmCommonStatmentQueryDao.class);
		}
		return bpmCommonStatmentQueryDao;
	}

	@Override
	protected IQueryDao<String, BpmCommonStatmentPo> getInternalQueryDao() {
		return bpmCommonStatmentQueryDao();
	}

	@Override
	protected IDao<String, BpmCommonStatmentPo> getInternalDao() {
		return bpmCommonStatmentDao();
	}

	/**
	 * 取消用户在该动作下的默认常用语（改为N）
	 * @param action 动作
	 * @param createBy 用户ID
	 */
	public void cancelOtherDefault(String action, String createBy) {
		// The id argument is null, so the cancelOtherDefault statement decides which rows change
		// from the action and user id passed.
		update("cancelOtherDefault", null, b().a("action", action).a("createBy", createBy).p());
	}
}
