/*
 * Stores the reminder and warning settings of each node of a process definition, together with
 * their supervisor records. save goes node by node: it deletes the reminders stored for the
 * definition and node, then creates the ones the node now carries. It passes each reminder's
 * supervisor to a BpmTaskSupervise instance for a cascade save. Deleting a reminder first removes
 * the supervisors keyed by its id. DAOs and repositories are fetched from the Spring context on
 * first use and cached in fields. The bean is prototype scoped, so each instance keeps its own
 * data and lookups.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;

import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 
 * <pre> 
 * 描述：任务催办、预警设置 领域模型实现类
 * </pre>
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class BpmTaskReminder extends AbstractDomain<String, BpmTaskReminderPo> {

	private BpmTaskReminderDao bpmTaskReminderDao;
	private BpmTaskReminderQueryDao bpmTaskReminderQueryDao;
	
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;
	
	@Override
	protected void init() {

	}
	
	/**
	 * Looks the DAO up through AppUtil on the first call and reuses the field afterwards; the
	 * other three accessors follow the same pattern.
	 */
	private BpmTaskReminderDao bpmTaskReminderDao() {
		if (bpmTaskReminderDao == null) {
			bpmTaskReminderDao = AppUtil.getBean(BpmTaskReminderDao.class);
		}
		return bpmTaskReminderDao;
	}

	private BpmTaskReminderQueryDao bpmTaskReminderQueryDao() {
		if (bpmTaskReminderQueryDao == null) {
			bpmTaskReminderQueryDao = AppUtil.getBean(BpmTaskReminderQueryDao.class);
		}
		return bpmTaskReminderQueryDao;
	}
	private BpmTaskReminderRepository bpmTaskReminderRepository() {
		if (bpmTaskReminderRepository == null) {
			bpmTaskReminderRepository = AppUtil.getBean(BpmTaskReminderRepository.class);
		}
		return bpmTaskReminderRepository;
	}
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository() {
		if (bpmTaskSuperviseRepository == null) {
			bpmTaskSuperviseRepository = AppUtil.getBean(BpmTaskSuperviseRepository.class);
		}
		return bpmTaskSuperviseRepository;
	}
	@Override
	protected IDao<String, BpmTaskReminderPo> getInternalDao() {
		return bpmTaskReminderDao();
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderPo> getInternalQueryDao() {
		return bpmTaskReminderQueryDao();
	}
	
	@Override
	protected void deleteInternal(String id) {
		// Supervisor rows tied to the reminder id are deleted before the reminder row itself, so
		// none is left keyed to a reminder that no longer exists.
		BpmTaskSupervise supervise = bpmTaskSuperviseRepository().newInstance();
		supervise.deleteByReminderId(id);
		super.deleteInternal(id);
	}
	
	@SuppressWarnings("unchecked")
	public void save(String defId, List<BpmDefineNode> nodes) {
		List<IReminderDef> reminders = null;
		// One supervise domain object serves the whole call; each supervisor to save replaces its
		// data through setData.
		BpmTaskSupervise supervise = bpmTaskSuperviseRepository().newInstance();
		for(BpmDefineNode node:nodes){
			reminders = node.getReminders();
			// Stored rows for this definition and node are deleted before the empty check, so a
			// node with no reminders ends with none stored. For example, two stored rows and one
			// new definition leave exactly one row.
			List<BpmTaskReminderPo> list=bpmTaskReminderRepository().findByDefIdAndNodeId(defId,node.getId());
	        for(BpmTaskReminderPo po:list){
	        	delete(po.getId());
	        }
			if(BeanUtils.isEmpty(reminders)){
				continue;
			}
			for (IReminderDef reminder : reminders) {
				// Only definitions that are BpmTaskReminderPo instances are stored; other
				// IReminderDef implementations are skipped.
				if(reminder instanceof BpmTaskReminderPo){
					this.setData((BpmTaskReminderPo)reminder);
					this.create();
					//监督人保存
					BpmTaskSupervisePo bpmTaskSupervise =  ((BpmTaskReminderPo)reminder).getSupervise();
					if(BeanUtils.isNotEmpty(bpmTaskSupervise)){
						// getData() now holds the reminder just created, so its id links the
						// supervisor to that reminder.
						bpmTaskSupervise.setReminderId(getData().getId());
						supervise.setData(bpmTaskSupervise);
						supervise.saveCascade();
					}
				}	
			}
		}
	}


}
