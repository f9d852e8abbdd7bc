/*
 * Stores the form-access rights attached to a process definition. The base repository reaches
 * BpmFormRightsPo through the DAO from getQueryDao, and newInstance wraps records in
 * BpmFormRights. The two lookups read rights rows by definition, or by definition, node and rights
 * type, through the base class's keyed reads.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmFormRights;
import com.lc.ibps.bpmn.persistence.dao.BpmFormRightsQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程表单权限 仓库实现类
 * </pre>
 */
@Repository
public class BpmFormRightsRepositoryImpl extends AbstractRepository<String, BpmFormRightsPo, BpmFormRights> implements BpmFormRightsRepository {
	@Resource
	private BpmFormRightsQueryDao bpmFormRightsQueryDao;

	@Override
	protected Class<BpmFormRightsPo> getPoClass() {
		return BpmFormRightsPo.class;
	}

	@Override
	public BpmFormRights newInstance() {
		// The new domain object gets an empty record so it always has data to fill.
		BpmFormRightsPo po = new BpmFormRightsPo();
		BpmFormRights bpmFormRights = new BpmFormRights();
		bpmFormRights.setData(po);
		return bpmFormRights;
	}

	@Override
	public BpmFormRights newInstance(BpmFormRightsPo po) {
		BpmFormRights bpmFormRights = new BpmFormRights();
		bpmFormRights.setData(po);
		return bpmFormRights;
	}

	@Override
	protected IQueryDao<String, BpmFormRightsPo> getQueryDao() {
		return bpmFormRightsQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmFormRightsPo> findByDefId(String defId) {
		// Reads the rights rows of one definition id through the base class's keyed list lookup.
		return this.findByKey("findByDefId", "findByDefId", b().a("defId", defId).p());
	}

	@Override
	public BpmFormRightsPo getByDefIdAndNodeIdAndRightsType(String defId, String nodeId, String rightsType) {
		// Looks up a single rights row; all three values are passed together under the keys defId,
		// nodeId and rightsType that the statement reads.
		return this.getByKey("getByDefIdAndNodeIdAndRightsType",
				b().a("defId", defId).a("nodeId", nodeId).a("rightsType", rightsType).p());
	}
}
