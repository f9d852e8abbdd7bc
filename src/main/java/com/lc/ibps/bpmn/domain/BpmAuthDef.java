/*
 * Persistence domain for the definition rows linked to process authorizations, with one extra bulk
 * update that changes the stored name for a definition key. Both DAOs are fetched from the
 * application context on first use and kept per instance.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程授权的流程定义 领域对象
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmAuthDef extends AbstractDomain<String, BpmAuthDefPo> {

	private BpmAuthDefDao bpmAuthDefDao;
	private BpmAuthDefQueryDao bpmAuthDefQueryDao;

	@Override
	protected void init() {
	}

	/**
	 * Resolved once per instance, so repeated calls reuse the same DAO.
	 */
	private BpmAuthDefDao bpmAuthDefDao() {
		if (bpmAuthDefDao == null) {
			bpmAuthDefDao = AppUtil.getBean(BpmAuthDefDao.class);
		}
		return bpmAuthDefDao;
	}

	private BpmAuthDefQueryDao bpmAuthDefQueryDao() {
		if (bpmAuthDefQueryDao == null) {
			bpmAuthDefQueryDao = AppUtil.getBean(BpmAuthDefQueryDao.class);
		}
		return bpmAuthDefQueryDao;
	}

	@Override
	protected IDao<String, BpmAuthDefPo> getInternalDao() {
		return bpmAuthDefDao();
	}

	@Override
	protected IQueryDao<String, BpmAuthDefPo> getInternalQueryDao() {
		return bpmAuthDefQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as the authorization domain that writes these rows.
		return "ibps.bpm.def";
	}

	/**
	 * 流程改名时更新各授权中该流程的名称
	 * @param defKey
	 * @param defName
	 */
	public void updateNameByDefKey(String defKey, String defName) {
		// The id argument is null, so the updateNameByDefKey statement chooses the rows to change
		// from the defKey and defName parameters alone.
		update("updateNameByDefKey", null, b().a("defKey", defKey).a("defName", defName).p());
	}
}
