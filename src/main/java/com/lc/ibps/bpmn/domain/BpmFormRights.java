/*
 * Persistence domain for form permissions attached to process definitions, with one bulk delete by
 * definition, node and rights type. Both DAOs are resolved from the application context on first
 * use and kept per instance.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程表单权限 领域对象
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmFormRights extends AbstractDomain<String, BpmFormRightsPo> {

	private BpmFormRightsDao bpmFormRightsDao;
	private BpmFormRightsQueryDao bpmFormRightsQueryDao;

	@Override
	protected void init() {
	}

	/**
	 * Fetched lazily; stays null until this getter first runs.
	 */
	private BpmFormRightsDao bpmFormRightsDao() {
		if (bpmFormRightsDao == null) {
			bpmFormRightsDao = AppUtil.getBean(BpmFormRightsDao.class);
		}
		return bpmFormRightsDao;
	}

	private BpmFormRightsQueryDao bpmFormRightsQueryDao() {
		if (bpmFormRightsQueryDao == null) {
			bpmFormRightsQueryDao = AppUtil.getBean(BpmFormRightsQueryDao.class);
		}
		return bpmFormRightsQueryDao;
	}

	@Override
	protected IDao<String, BpmFormRightsPo> getInternalDao() {
		return bpmFormRightsDao();
	}

	@Override
	protected IQueryDao<String, BpmFormRightsPo> getInternalQueryDao() {
		return bpmFormRightsQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as the other definition-side domains in this package.
		return "ibps.bpm.def";
	}

	/**
	 * 删除流程的表单权限；nodeId、rightsType 为空时不作条件
	 * @param defId
	 * @param nodeId
	 * @param rightsType flow/inst/node
	 */
	public void deleteByProcNodeId(String defId, String nodeId, String rightsType) {
		// Calls the DAO directly with no id, so this instance needs no data set before calling,
		// and all three values reach the statement unchanged.
		bpmFormRightsDao().deleteByKey("deleteByProcNodeId",
				b().a("defId", defId).a("nodeId", nodeId).a("rightsType", rightsType).p());
	}
}
