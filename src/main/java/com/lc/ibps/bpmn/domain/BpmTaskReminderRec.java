/*
 * Domain object for reminder and warning records, wired lazily to its DAOs from the Spring
 * context. Its one operation, delExpired, asks the query DAO for expired records through a named
 * query and deletes them one at a time through the inherited delete.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 
 * <pre> 
 * 描述：流程任务预警、催办记录设置 领域模型实现类
 * </pre>
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class BpmTaskReminderRec extends AbstractDomain<String, BpmTaskReminderRecPo> {

	private BpmTaskReminderRecDao bpmTaskReminderRecDao;
	private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao;
	
	@Override
	protected void init() {

	}
	
	/**
	 * Fetched through AppUtil on first use and kept in the field for later calls.
	 */
	private BpmTaskReminderRecDao bpmTaskReminderRecDao() {
		if (bpmTaskReminderRecDao == null) {
			bpmTaskReminderRecDao = AppUtil.getBean(BpmTaskReminderRecDao.class);
		}
		return bpmTaskReminderRecDao;
	}

	private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao() {
		if (bpmTaskReminderRecQueryDao == null) {
			bpmTaskReminderRecQueryDao = AppUtil.getBean(BpmTaskReminderRecQueryDao.class);
		}
		return bpmTaskReminderRecQueryDao;
	}
	@Override
	protected IDao<String, BpmTaskReminderRecPo> getInternalDao() {
		return bpmTaskReminderRecDao();
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderRecPo> getInternalQueryDao() {
		return bpmTaskReminderRecQueryDao();
	}
	@Override
	public String getInternalCacheName() {
		// Same cache name that BpmTaskSign and BpmTaskSupervise return.
		return "ibps.bpm.running";
	}
	
	public void delExpired() {
		// "findIds4Expired" is a query key passed to findByKey; each returned record is deleted by
		// its id, so an empty result deletes nothing.
		List<BpmTaskReminderRecPo> list=bpmTaskReminderRecQueryDao().findByKey("findIds4Expired");
		for(BpmTaskReminderRecPo po:list){
			delete(po.getId());
		}
	}

}
