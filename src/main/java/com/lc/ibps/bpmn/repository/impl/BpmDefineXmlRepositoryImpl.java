/*
 * Repository for the stored XML of process definitions: a plain AbstractRepository binding of
 * BpmDefineXmlPo to its query DAO with no extra lookups. BpmDefineRepositoryImpl reads from it in
 * findAll to attach each definition's XML by defId.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefineXml;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineXmlQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程定义XML 仓库实现类
 * </pre>
 */
@Repository
public class BpmDefineXmlRepositoryImpl extends AbstractRepository<String, BpmDefineXmlPo, BpmDefineXml> implements BpmDefineXmlRepository {
	@Resource
	private BpmDefineXmlQueryDao bpmDefineXmlQueryDao;

	@Override
	protected Class<BpmDefineXmlPo> getPoClass() {
		return BpmDefineXmlPo.class;
	}

	@Override
	public BpmDefineXml newInstance() {
		BpmDefineXmlPo po = new BpmDefineXmlPo();
		BpmDefineXml bpmDefineXml = new BpmDefineXml();
		bpmDefineXml.setData(po);
		return bpmDefineXml;
	}

	@Override
	public BpmDefineXml newInstance(BpmDefineXmlPo po) {
		BpmDefineXml bpmDefineXml = new BpmDefineXml();
		bpmDefineXml.setData(po);
		return bpmDefineXml;
	}

	@Override
	protected IQueryDao<String, BpmDefineXmlPo> getQueryDao() {
		return bpmDefineXmlQueryDao;
	}

	/**
	 * Same cache name as the definition, authorization and authorized-definition repositories, so
	 * all definition-related data uses one cache name.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}
}
