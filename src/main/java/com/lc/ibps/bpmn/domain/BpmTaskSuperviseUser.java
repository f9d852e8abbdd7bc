/*
 * Domain object for the users attached to a task supervisor, with no operations beyond the
 * inherited ones and its lazily fetched DAOs. BpmTaskSupervise creates it through its repository
 * to save a supervisor's users after the supervisor, and to delete them before the supervisor.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseUserQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * <pre> 
 * 描述：流程任务催办、预警设置-监督人(运行时) 领域模型实现类
 * </pre>
 */
@Service
@Transactional
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class BpmTaskSuperviseUser extends AbstractDomain<String, BpmTaskSuperviseUserPo> {

	private BpmTaskSuperviseUserDao bpmTaskSuperviseUserDao;
	private BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao;
	
	@Override
	protected void init() {

	}
	
	/**
	 * First call fetches the DAO from the Spring context through AppUtil; later calls return the
	 * cached field.
	 */
	private BpmTaskSuperviseUserDao bpmTaskSuperviseUserDao() {
		if (bpmTaskSuperviseUserDao == null) {
			bpmTaskSuperviseUserDao = AppUtil.getBean(BpmTaskSuperviseUserDao.class);
		}
		return bpmTaskSuperviseUserDao;
	}

	private BpmTaskSuperviseUserQueryDao bpmTaskSuperviseUserQueryDao() {
		if (bpmTaskSuperviseUserQueryDao == null) {
			bpmTaskSuperviseUserQueryDao = AppUtil.getBean(BpmTaskSuperviseUserQueryDao.class);
		}
		return bpmTaskSuperviseUserQueryDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskSuperviseUserPo> getInternalQueryDao() {
		return bpmTaskSuperviseUserQueryDao();
	}

	@Override
	protected IDao<String, BpmTaskSuperviseUserPo> getInternalDao() {
		return bpmTaskSuperviseUserDao();
	}
	@Override
	public String getInternalCacheName() {
		// Cache name specific to this entity, unlike the shared "ibps.bpm.running" name.
		return "bpmTaskSuperviseUser";
	}

}
