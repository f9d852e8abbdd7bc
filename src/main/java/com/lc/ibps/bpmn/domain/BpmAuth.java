/*
 * Keeps a process authorization record together with the definition rows that belong to it. Both
 * create and updateInternal run the base save first and then saveDefs. saveDefs deletes every
 * definition row linked to this authorization's id and inserts one fresh row for each entry in the
 * rights-definition JSON. The three DAOs are fetched from the application context on first use and
 * kept in fields, so each prototype instance holds its own references.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefDao;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程授权 领域对象；保存时按授权的流程定义JSON（每项：defKey、defName）重写其流程定义行
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmAuth extends AbstractDomain<String, BpmAuthPo> {

	private BpmAuthDao bpmAuthDao;
	private BpmAuthQueryDao bpmAuthQueryDao;
	private BpmAuthDefDao bpmAuthDefDao;

	@Override
	protected void init() {
	}

	/**
	 * Looked up only on the first call; later calls on the same instance reuse the stored bean.
	 */
	private BpmAuthDao bpmAuthDao() {
		if (bpmAuthDao == null) {
			bpmAuthDao = AppUtil.getBean(BpmAuthDao.class);
		}
		return bpmAuthDao;
	}

	private BpmAuthQueryDao bpmAuthQueryDao() {
		if (bpmAuthQueryDao == null) {
			bpmAuthQueryDao = AppUtil.getBean(BpmAuthQueryDao.class);
		}
		return bpmAuthQueryDao;
	}

	private BpmAuthDefDao bpmAuthDefDao() {
		if (bpmAuthDefDao == null) {
			bpmAuthDefDao = AppUtil.getBean(BpmAuthDefDao.class);
		}
		return bpmAuthDefDao;
	}

	@Override
	protected IDao<String, BpmAuthPo> getInternalDao() {
		return bpmAuthDao();
	}

	@Override
	protected IQueryDao<String, BpmAuthPo> getInternalQueryDao() {
		return bpmAuthQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// The authorization-definition, definition-XML, favorites and form-rights domains in this
		// package return the same cache name.
		return "ibps.bpm.def";
	}

	@Override
	public void create() {
		super.create();
		// Runs after the base create, so the definition rows take whatever getId() returns at that
		// point.
		saveDefs();
	}

	@Override
	protected void updateInternal() {
		super.updateInternal();
		saveDefs();
	}

	/**
	 * 按 RIGHTS_DEF_ 重写授权的流程定义行
	 */
	@SuppressWarnings("rawtypes")
	private void saveDefs() {
		String authId = getId();
		// The rows are deleted and then re-inserted rather than compared. An empty JSON list
		// leaves the authorization with no definition rows, and duplicate entries become duplicate
		// rows.
		bpmAuthDefDao().deleteByKey("deleteByAuthId", authId);
		for (Map def : JacksonUtil.getDTOList(getData().getRightsDef(), Map.class)) {
			BpmAuthDefPo po = new BpmAuthDefPo();
			po.setId(UniqueIdUtil.getId());
			po.setAuthId(authId);
			// A missing key gives a null column, and any other value is stored through toString,
			// so {"defKey":12} is stored as "12".
			po.setDefKey(def.get("defKey") == null ? null : def.get("defKey").toString());
			po.setDefName(def.get("defName") == null ? null : def.get("defName").toString());
			bpmAuthDefDao().create(po);
		}
	}
}
