/*
 * Persistence domain for a process definition's XML. It only wires its two DAOs, fetched from the
 * application context on first use, and names the definition cache.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程定义XML 领域对象（ID 与流程定义ID相同）
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmDefineXml extends AbstractDomain<String, BpmDefineXmlPo> {

	private BpmDefineXmlDao bpmDefineXmlDao;
	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao;

	@Override
	protected void init() {
	}

	/**
	 * Looked up once per instance and reused afterwards.
	 */
	private BpmDefineXmlDao bpmDefineXmlDao() {
		if (bpmDefineXmlDao == null) {
			bpmDefineXmlDao = AppUtil.getBean(BpmDefineXmlDao.class);
		}
		return bpmDefineXmlDao;
	}

	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao() {
		if (bpmDefineXmlQueryDao == null) {
			bpmDefineXmlQueryDao = AppUtil.getBean(BpmDefineXmlQueryDao.class);
		}
		return bpmDefineXmlQueryDao;
	}

	@Override
	protected IDao<String, BpmDefineXmlPo> getInternalDao() {
		return bpmDefineXmlDao();
	}

	@Override
	protected IQueryDao<String, BpmDefineXmlPo> getInternalQueryDao() {
		return bpmDefineXmlQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as the authorization, favorites and form-rights domains in this package.
		return "ibps.bpm.def";
	}
}
