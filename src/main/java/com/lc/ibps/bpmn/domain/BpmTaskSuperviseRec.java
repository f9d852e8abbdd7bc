/*
 * Domain object for supervisor records, wired lazily to its DAOs and repository through AppUtil.
 * Besides the inherited operations, it offers delExpired, which asks the repository for expired
 * records and deletes each by id. Its cache name differs from the "ibps.bpm.running" name used by
 * the reminder record, sign and supervise classes.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRecRepository;

import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * <pre> 
 * 描述：流程任务催办、预警设置-监督人（运行时） 领域模型实现类
 * </pre>
 */
@Service
@Transactional
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class BpmTaskSuperviseRec extends AbstractDomain<String, BpmTaskSuperviseRecPo> {

	private BpmTaskSuperviseRecDao bpmTaskSuperviseRecDao;
	private BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao;
	/**
	 * Used only by delExpired, and looked up on first use like the DAOs.
	 */
	private BpmTaskSuperviseRecRepository bpmTaskSuperviseRecRepository;
	
	@Override
	protected void init() {

	}
	
	/**
	 * First call fetches the DAO from the Spring context; later calls return the cached field.
	 */
	private BpmTaskSuperviseRecDao bpmTaskSuperviseRecDao() {
		if (bpmTaskSuperviseRecDao == null) {
			bpmTaskSuperviseRecDao = AppUtil.getBean(BpmTaskSuperviseRecDao.class);
		}
		return bpmTaskSuperviseRecDao;
	}

	private BpmTaskSuperviseRecQueryDao bpmTaskSuperviseRecQueryDao() {
		if (bpmTaskSuperviseRecQueryDao == null) {
			bpmTaskSuperviseRecQueryDao = AppUtil.getBean(BpmTaskSuperviseRecQueryDao.class);
		}
		return bpmTaskSuperviseRecQueryDao;
	}

	private BpmTaskSuperviseRecRepository bpmTaskSuperviseRecRepository() {
		if (bpmTaskSuperviseRecRepository == null) {
			bpmTaskSuperviseRecRepository = AppUtil.getBean(BpmTaskSuperviseRecRepository.class);
		}
		return bpmTaskSuperviseRecRepository;
	}
	@Override
	protected IQueryDao<String, BpmTaskSuperviseRecPo> getInternalQueryDao() {
		return bpmTaskSuperviseRecQueryDao();
	}

	@Override
	protected IDao<String, BpmTaskSuperviseRecPo> getInternalDao() {
		return bpmTaskSuperviseRecDao();
	}
	@Override
	public String getInternalCacheName() {
		return "bpmTaskSuperviseRec";
	}
	
	 /**
	 * 
	 * <pre>
	 * 描述：删除过期的监督人记录
	 * </pre>
	 *
	 */
	public void delExpired() {
		// What counts as expired is decided inside findExpired. An empty list deletes nothing, and
		// each record goes through delete on its own.
		List<BpmTaskSuperviseRecPo> list=bpmTaskSuperviseRecRepository().findExpired();
		for(BpmTaskSuperviseRecPo po:list){
			delete(po.getId());
		}
	}

}
