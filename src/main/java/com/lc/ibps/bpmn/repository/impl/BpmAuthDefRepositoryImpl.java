/*
 * Repository for the process definitions attached to a process authorization.
 * BpmAuthRepositoryImpl calls findByAuthId with an authorization's id and reads the definition key
 * of each returned row. The cache name is the one the definition and authorization repositories
 * use.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAuthDef;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthDefQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程授权的流程定义 仓库实现类
 * </pre>
 */
@Repository
public class BpmAuthDefRepositoryImpl extends AbstractRepository<String, BpmAuthDefPo, BpmAuthDef> implements BpmAuthDefRepository {
	@Resource
	private BpmAuthDefQueryDao bpmAuthDefQueryDao;

	@Override
	protected Class<BpmAuthDefPo> getPoClass() {
		return BpmAuthDefPo.class;
	}

	@Override
	public BpmAuthDef newInstance() {
		BpmAuthDefPo po = new BpmAuthDefPo();
		BpmAuthDef bpmAuthDef = new BpmAuthDef();
		bpmAuthDef.setData(po);
		return bpmAuthDef;
	}

	@Override
	public BpmAuthDef newInstance(BpmAuthDefPo po) {
		BpmAuthDef bpmAuthDef = new BpmAuthDef();
		bpmAuthDef.setData(po);
		return bpmAuthDef;
	}

	@Override
	protected IQueryDao<String, BpmAuthDefPo> getQueryDao() {
		return bpmAuthDefQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * Passes authId under that name, and gives findByAuthId as both statement names to the
	 * inherited findByKey.
	 */
	@Override
	public List<BpmAuthDefPo> findByAuthId(String authId) {
		return this.findByKey("findByAuthId", "findByAuthId", b().a("authId", authId).p());
	}
}
