/*
 * Repository for common phrases, filtered by action, creator, text value and default flag. Both
 * search methods end in one inherited findByKey call, and the plain search is the exclusion search
 * with a null id. newInstance() builds on newInstance(po), so both factories wrap data the same
 * way.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：常用语 仓库实现类
 * </pre>
 */
@Repository
public class BpmCommonStatmentRepositoryImpl extends AbstractRepository<String, BpmCommonStatmentPo, BpmCommonStatment> implements BpmCommonStatmentRepository {
	@Resource
	private BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao;

	@Override
	protected Class<BpmCommonStatmentPo> getPoClass() {
		return BpmCommonStatmentPo.class;
	}

	@Override
	public BpmCommonStatment newInstance() {
		// Delegates so that the wrapping logic lives only in newInstance(po).
		return newInstance(new BpmCommonStatmentPo());
	}

	@Override
	public BpmCommonStatment newInstance(BpmCommonStatmentPo po) {
		BpmCommonStatment bpmCommonStatment = new BpmCommonStatment();
		bpmCommonStatment.setData(po);
		return bpmCommonStatment;
	}

	@Override
	protected IQueryDao<String, BpmCommonStatmentPo> getQueryDao() {
		return bpmCommonStatmentQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.statment";
	}

	@Override
	public List<BpmCommonStatmentPo> findByParams(String action, String createBy, String value, String isDefault) {
		// Passes null as id, so excludeId is null in the parameters.
		return findByParamsOutOfMyself(action, createBy, value, isDefault, null);
	}

	@Override
	public List<BpmCommonStatmentPo> findByParamsOutOfMyself(String action, String createBy, String value, String isDefault, String id) {
		// All five values go in as named parameters, with id sent as excludeId. findByParams and
		// findIdsByParams are the two statement names given to findByKey.
		return findByKey("findByParams", "findIdsByParams", b().a("action", action).a("createBy", createBy)
				.a("value", value).a("isDefault", isDefault).a("excludeId", id).p());
	}
}
