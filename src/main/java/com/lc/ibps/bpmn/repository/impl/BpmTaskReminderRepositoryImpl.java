/*
 * Stores reminder and warning settings for process tasks. The base repository works with
 * BpmTaskReminderPo through the DAO from getQueryDao, and newInstance wraps records in
 * BpmTaskReminder. Both finders run one named statement through the base class's keyed list read.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：任务催办、预警设置 仓库实现类
 * </pre>
 */
@Repository
public class BpmTaskReminderRepositoryImpl extends AbstractRepository<String, BpmTaskReminderPo, BpmTaskReminder> implements BpmTaskReminderRepository {
	@Resource
	private BpmTaskReminderQueryDao bpmTaskReminderQueryDao;

	@Override
	protected Class<BpmTaskReminderPo> getPoClass() {
		return BpmTaskReminderPo.class;
	}

	@Override
	public BpmTaskReminder newInstance() {
		// The new domain object gets an empty record so it always has data to fill.
		BpmTaskReminderPo po = new BpmTaskReminderPo();
		BpmTaskReminder bpmTaskReminder = new BpmTaskReminder();
		bpmTaskReminder.setData(po);
		return bpmTaskReminder;
	}

	@Override
	public BpmTaskReminder newInstance(BpmTaskReminderPo po) {
		BpmTaskReminder bpmTaskReminder = new BpmTaskReminder();
		bpmTaskReminder.setData(po);
		return bpmTaskReminder;
	}

	@Override
	protected IQueryDao<String, BpmTaskReminderPo> getQueryDao() {
		return bpmTaskReminderQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmTaskReminderPo> findByDefId(String defId) {
		// Reuses the node-level lookup with a null nodeId, so both finders run the same statement.
		return findByDefIdAndNodeId(defId, null);
	}

	@Override
	public List<BpmTaskReminderPo> findByDefIdAndNodeId(String defId, String nodeId) {
		// Passes defId and nodeId under those keys to the "findByDefIdAndNodeId" statement, with
		// nodeId possibly null when called from findByDefId.
		return this.findByKey("findByDefIdAndNodeId", "findByDefIdAndNodeId",
				b().a("defId", defId).a("nodeId", nodeId).p());
	}
}
