/*
 * Deletes pending-push records in bulk, either for given task ids or for given process definition
 * ids, through named delete statements on its DAO. The DAOs are fetched from the Spring context on
 * first use and cached on the prototype-scoped instance. Both removal methods return without
 * touching the database when called with no ids.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskPenddingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPenddingPo;

import java.util.Arrays;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * 描述：待办推送记录 领域对象；任务变动后撤回其推送记录
 * </pre>
 */
@Service
@Transactional
@Scope("prototype")
public class BpmTaskPendding extends AbstractDomain<String, BpmTaskPenddingPo> {
	private BpmTaskPenddingDao bpmTaskPenddingDao;
	private BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao;

	/**
	 * Resolved on first use and cached in the field above.
	 */
	private BpmTaskPenddingDao bpmTaskPenddingDao() {
		if (bpmTaskPenddingDao == null) {
			bpmTaskPenddingDao = AppUtil.getBean(BpmTaskPenddingDao.class);
		}
		return bpmTaskPenddingDao;
	}

	private BpmTaskPenddingQueryDao bpmTaskPenddingQueryDao() {
		if (bpmTaskPenddingQueryDao == null) {
			bpmTaskPenddingQueryDao = AppUtil.getBean(BpmTaskPenddingQueryDao.class);
		}
		return bpmTaskPenddingQueryDao;
	}

	@Override
	protected void init() {
	}

	@Override
	protected IDao<String, BpmTaskPenddingPo> getInternalDao() {
		return bpmTaskPenddingDao();
	}

	@Override
	protected IQueryDao<String, BpmTaskPenddingPo> getInternalQueryDao() {
		return bpmTaskPenddingQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 删除这些任务的推送记录
	 */
	public void removeByTaskId(String... taskIds) {
		// Null or zero-length varargs, such as removeByTaskId() with no arguments, issue no
		// delete.
		if (BeanUtils.isEmpty(taskIds)) {
			return;
		}
		// The whole array goes as one list parameter named taskIds to the delByTaskIds statement,
		// so all ids are handled in one call.
		getInternalDao().deleteByKey("delByTaskIds", b().a("taskIds", Arrays.asList(taskIds)).p());
	}

	/**
	 * 删除这些流程定义的任务的推送记录
	 */
	public void removeByProcDefId(String... procDefIds) {
		if (BeanUtils.isEmpty(procDefIds)) {
			return;
		}
		// Same single-call pattern, with the list passed under procDefIds to delByProcDefIds.
		getInternalDao().deleteByKey("delByProcDefIds", b().a("procDefIds", Arrays.asList(procDefIds)).p());
	}
}
