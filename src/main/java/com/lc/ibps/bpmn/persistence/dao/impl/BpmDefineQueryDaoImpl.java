/*
 * Loads process definitions by id, definition key, deployment, creator or business-object codes,
 * and attaches the stored definition XML when asked. A lookup by id always fetches the XML record
 * through the injected XML query DAO. Lookups by key and by definition id fetch it only when
 * needXml is true, so callers that need only the metadata avoid a second read. getMaxVersion asks
 * a version query for one row and returns 0 when the key has no definitions.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class BpmDefineQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefinePo> implements BpmDefineQueryDao {
	
	/**
	 * Second query DAO, used only to fill in the XML part of a definition after its main row is
	 * read.
	 */
	@Resource
	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao;
	
	@Override
	public String getNamespace() {
		return BpmDefinePo.class.getName();
	}

	@Override
	public BpmDefinePo get(String id) {
		BpmDefinePo po = super.get(id);
		// A missing definition is returned as is, with no XML lookup. The XML record is looked up
		// by the definition's own id.
		if(BeanUtils.isNotEmpty(po)){
			po.setBpmDefineXmlPo(bpmDefineXmlQueryDao.get(po.getId()));
		}
		return po;
	}
	
	@Override
	public BpmDefinePo getByDefKey(String defKey, boolean needXml) {
		BpmDefinePo po = getByKey("getByKeyWithXml",defKey);
		// needXml false returns the row without its XML record; the same rule holds in getByDefId
		// below.
		if(BeanUtils.isNotEmpty(po) && needXml){
			po.setBpmDefineXmlPo(bpmDefineXmlQueryDao.get(po.getId()));
		}
		return po;
	}

	@Override
	public BpmDefinePo getByDefId(String defId, boolean needXml) {
		BpmDefinePo po =  getByKey("getByIdWithXml", defId);
		if(BeanUtils.isNotEmpty(po) && needXml){
			po.setBpmDefineXmlPo(bpmDefineXmlQueryDao.get(po.getId()));
		}
		return po;
	}

	@Override
	public Integer getMaxVersion(String defKey) {
		QueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("DEF_KEY_", defKey, defKey, QueryOP.EQUAL);
		// The count query is switched off and the page is capped at one row, so only the first row
		// of getMaxVersion is fetched. The statement's ordering decides which row that is.
		queryFilter.addParamsFilter("pageNoCountKey", "0");
		queryFilter.setPageLimitOne();
		List<BpmDefinePo> entities = queryByQueryFilter("getMaxVersion", queryFilter);
		// No rows for the key gives 0 rather than null; a first row with version 3 gives 3.
		return BeanUtils.isEmpty(entities) ? 0 : entities.get(0).getVersion();
	}

	@Override
	public BpmDefinePo getByBpmnDefId(String defId) {
		return getByKey("getByBpmnDefId",defId);
	}

	@Override
	public List<BpmDefinePo> findByDefKey(String key) {
		return findByKey("findByDefKey",key);
	}
	
	@Override
	public List<BpmDefinePo> findByCreatorId(String creatorId) {
		return findByKey("findByCreatorId", creatorId);
	}

	@Override
	public List<BpmDefinePo> findHisByDefKey(String key) {
		return findByKey("findHisByDefKey",key);
	}

	@Override
	public BpmDefinePo getByBpmnDeployId(String deployId) {
		return getByKey("getByBpmnDeployId", deployId);
	}

	@Override
	public List<BpmDefinePo> findByMap(Map<String, Object> map) {
		return findByKey("findByMap", map);
	}

	@Override
	public List<BpmDefinePo> queryDef(Map<String, Object> map) {
		return findByKey("queryDef", map);
	}

	@Override
	public List<BpmDefinePo> findByBoCodes(String... boCodes) {
		return findByKey("findByBoCodes", b().a("boCodes", boCodes).p());
	}

	@Override
	public BpmDefinePo getCallActivity(String parentDefId, String parentNodeId, String srcDefId) {
		return getByKey("getCallActivity", b().a("parentDefId", parentDefId).a("parentNodeId", parentNodeId).a("srcDefId", srcDefId).p());
	}

	@Override
	public List<BpmDefinePo> findCallActivity(String defId) {
		return findByKey("findCallActivity", defId);
	}
}
