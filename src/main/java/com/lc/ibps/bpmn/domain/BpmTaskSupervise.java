/*
 * Manages the supervisors of task reminders and the users attached to each supervisor. saveCascade
 * stores the current supervisor, then each of its users under that supervisor's id.
 * deleteByReminderId goes through every supervisor of a reminder and removes its users first, then
 * the supervisor row. User rows go through a BpmTaskSuperviseUser domain object obtained from its
 * repository. BpmTaskReminder calls both methods when it deletes or saves reminders.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseUserRepository;

import java.util.List;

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
public class BpmTaskSupervise extends AbstractDomain<String, BpmTaskSupervisePo> {

	private BpmTaskSuperviseDao bpmTaskSuperviseDao;
	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao;
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;
	private BpmTaskSuperviseUserRepository bpmTaskSuperviseUserRepository;
	
	@Override
	protected void init() {

	}
	
	private BpmTaskSuperviseDao bpmTaskSuperviseDao() {
		if (bpmTaskSuperviseDao == null) {
			bpmTaskSuperviseDao = AppUtil.getBean(BpmTaskSuperviseDao.class);
		}
		return bpmTaskSuperviseDao;
	}

	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao() {
		if (bpmTaskSuperviseQueryDao == null) {
			bpmTaskSuperviseQueryDao = AppUtil.getBean(BpmTaskSuperviseQueryDao.class);
		}
		return bpmTaskSuperviseQueryDao;
	}

	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository() {
		if (bpmTaskSuperviseRepository == null) {
			bpmTaskSuperviseRepository = AppUtil.getBean(BpmTaskSuperviseRepository.class);
		}
		return bpmTaskSuperviseRepository;
	}
	private BpmTaskSuperviseUserRepository bpmTaskSuperviseUserRepository() {
		if (bpmTaskSuperviseUserRepository == null) {
			bpmTaskSuperviseUserRepository = AppUtil.getBean(BpmTaskSuperviseUserRepository.class);
		}
		return bpmTaskSuperviseUserRepository;
	}

	@Override
	protected IQueryDao<String, BpmTaskSupervisePo> getInternalQueryDao() {
		return bpmTaskSuperviseQueryDao();
	}

	@Override
	protected IDao<String, BpmTaskSupervisePo> getInternalDao() {
		return bpmTaskSuperviseDao();
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	/**
	 * 
	 * <pre>
	 * 描述：通过reminderId来删除
	 * </pre>
	 *
	 * @param reminderId
	 */
	public void deleteByReminderId(String reminderId) {
		List<BpmTaskSupervisePo> superviseList=bpmTaskSuperviseRepository().findByReminderId(reminderId);
		// A single user domain object serves all deletions, since its delete needs only the id.
		BpmTaskSuperviseUser bpmTaskSuperviseUser = bpmTaskSuperviseUserRepository().newInstance();
		for(BpmTaskSupervisePo bpmTaskSupervisePo:superviseList){
			List<BpmTaskSuperviseUserPo> userList=bpmTaskSupervisePo.getBpmTaskSuperviseUserList();
			// Users are deleted before their supervisor, so no user row is left pointing at a
			// removed supervisor. The user list comes from the supervisor as loaded by
			// findByReminderId.
			for(BpmTaskSuperviseUserPo bpmTaskSuperviseUserPo:userList){
				bpmTaskSuperviseUser.delete(bpmTaskSuperviseUserPo.getId());
			}
			delete(bpmTaskSupervisePo.getId());
		}
	}
	
	/**
	 * 
	 * <pre>
	 * 描述：级联保存
	 * </pre>
	 *
	 */
	public void saveCascade() {
		// The supervisor is saved first because getId() supplies the parent id written into each
		// user row below.
		this.save();
		BpmTaskSuperviseUser bpmTaskSuperviseUser = bpmTaskSuperviseUserRepository().newInstance();
		List<BpmTaskSuperviseUserPo> superviseUser=this.getData().getBpmTaskSuperviseUserList();
		// An empty or missing user list leaves only the supervisor row stored.
		if(BeanUtils.isNotEmpty(superviseUser)){
			for(BpmTaskSuperviseUserPo po:superviseUser){
				// Each user's incoming id is cleared and its superviseId bound to this supervisor
				// before saving, so none of them keeps an id or parent it arrived with.
				po.setId(null);
				po.setSuperviseId(getId());
				bpmTaskSuperviseUser.save(po);
			}			
		}
		
	}


}
