/*
 * Stores and counts task reminder records. Counts come straight from the query DAO, while record
 * lookups go through the inherited findByKey under the shared internal cache name.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：BPM_TASK_REMINDER REC
服务实现类
 * </pre>
 */
@Repository
public class BpmTaskReminderRecRepositoryImpl extends AbstractRepository<String,BpmTaskReminderRecPo,BpmTaskReminderRec> implements BpmTaskReminderRecRepository {
	@Resource
	private BpmTaskReminderRecQueryDao bpmTaskReminderRecQueryDao;
	
	@Override
	protected Class<BpmTaskReminderRecPo> getPoClass() {
		return BpmTaskReminderRecPo.class;
	}

	@Override
	public BpmTaskReminderRec newInstance() {
		BpmTaskReminderRecPo po = new BpmTaskReminderRecPo();
		BpmTaskReminderRec bpmTaskReminderRec = new BpmTaskReminderRec();
		bpmTaskReminderRec.setData(po);
		return bpmTaskReminderRec;
	}

	@Override
	public BpmTaskReminderRec newInstance(BpmTaskReminderRecPo po) {
		BpmTaskReminderRec bpmTaskReminderRec = new BpmTaskReminderRec();
		bpmTaskReminderRec.setData(po);
		return bpmTaskReminderRec;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderRecPo> getQueryDao() {
		return bpmTaskReminderRecQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public int getAmountByUserTaskId(String taskId, String userId,int remindType){
		// remindType goes to the DAO as an int alongside the task and user ids.
		return bpmTaskReminderRecQueryDao.getAmountByUserTaskId(taskId, userId, remindType);
	}
	
	@Override
	public int getAmountByTaskId(String taskId,Short remindType){
		// Reuses the per-user count statement with userId set to null. remindType is unboxed with
		// shortValue and widened to int, so a null remindType throws NullPointerException before
		// any query runs.
		return bpmTaskReminderRecQueryDao.getAmountByUserTaskId(taskId,null,remindType.shortValue());
	}
	
	@Override
	public BpmTaskReminderRecPo getLastReminderRec(String bpmTaskId, String userId) {
		List<BpmTaskReminderRecPo> list=this.findByKey("findLastReminderRec", "findIds4LastReminderRec", b().a("taskId", bpmTaskId).a("userId", userId).p());
		// Returns the first row in the statement's order, or null when the list is empty. Which
		// row counts as the last reminder is decided by the named statement.
		return BeanUtils.isNotEmpty(list)?list.get(0):null;
	}

	@Override
	public List<BpmTaskReminderRecPo> findByTaskId(String taskId) {
		// Both keys name the id statement, and the rows found pass through the inherited
		// transferPoList before being returned.
		List<BpmTaskReminderRecPo> list = this.findByKey("findIdsByTaskId", "findIdsByTaskId", b().a("taskId", taskId).p());
		return transferPoList(list);
	}
}
