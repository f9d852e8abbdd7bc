/*
 * Repository linking business data to process instances. It wraps BpmBusRelPo rows as BpmBusRel
 * and offers two lookups: by business key plus form identifier, and by instance id. It shares its
 * internal cache name with the approval and execution repositories.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmBusRel;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程业务关联 仓库实现类
 * </pre>
 */
@Repository
public class BpmBusRelRepositoryImpl extends AbstractRepository<String, BpmBusRelPo, BpmBusRel> implements BpmBusRelRepository {
	@Resource
	private BpmBusRelQueryDao bpmBusRelQueryDao;

	@Override
	protected Class<BpmBusRelPo> getPoClass() {
		return BpmBusRelPo.class;
	}

	@Override
	public BpmBusRel newInstance() {
		BpmBusRel bpmBusRel = new BpmBusRel();
		bpmBusRel.setData(new BpmBusRelPo());
		return bpmBusRel;
	}

	@Override
	public BpmBusRel newInstance(BpmBusRelPo po) {
		BpmBusRel bpmBusRel = new BpmBusRel();
		bpmBusRel.setData(po);
		return bpmBusRel;
	}

	@Override
	protected IQueryDao<String, BpmBusRelPo> getQueryDao() {
		return bpmBusRelQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * Both businessKey and formIdentify are handed to the inherited getByKey. The same business
	 * key under a different form identifier is therefore a separate lookup.
	 */
	@Override
	public BpmBusRelPo getByBusKey(String businessKey, String formIdentify) {
		return getByKey("getByBusKey", b().a("businessKey", businessKey).a("formIdentify", formIdentify).p());
	}

	/**
	 * Goes straight to the DAO with the instance id as the sole parameter and returns the list of
	 * relation rows for that instance.
	 */
	@Override
	public List<BpmBusRelPo> getByInst(String instId) {
		return bpmBusRelQueryDao.findByKey("getByInst", instId);
	}
}
