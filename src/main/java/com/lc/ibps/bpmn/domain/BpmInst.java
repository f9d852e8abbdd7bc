/*
 * Handles process instance records: removing a running instance with everything tied to it,
 * copying records to history, and bulk status updates through named statements. remove first picks
 * the ids to clear: only the instance itself for a draft, otherwise the ids returned for its
 * top-level instance. It then deletes tasks, candidates and sign records for all of those ids at
 * once, and for each id deletes approvals and the execution stack, copies the record to history
 * and deletes it. removeTestInstByDefKey runs remove over a definition's non-formal instances and
 * then clears their history records.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.dao.BpmInstDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程实例 处理实现类
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmInst extends AbstractDomain<String, BpmInstPo> {

	private BpmInstDao bpmInstDao;
	private BpmInstQueryDao bpmInstQueryDao;
	private BpmInstRepository bpmInstRepository;

	@Override
	protected void init() {
	}

	private BpmInstDao bpmInstDao() {
		if (bpmInstDao == null) {
			bpmInstDao = AppUtil.getBean(BpmInstDao.class);
		}
		return bpmInstDao;
	}

	private BpmInstQueryDao bpmInstQueryDao() {
		if (bpmInstQueryDao == null) {
			bpmInstQueryDao = AppUtil.getBean(BpmInstQueryDao.class);
		}
		return bpmInstQueryDao;
	}

	private BpmInstRepository bpmInstRepository() {
		if (bpmInstRepository == null) {
			bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		}
		return bpmInstRepository;
	}

	@Override
	protected IDao<String, BpmInstPo> getInternalDao() {
		return bpmInstDao();
	}

	@Override
	protected IQueryDao<String, BpmInstPo> getInternalQueryDao() {
		return bpmInstQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 删除运行中的流程实例：草稿只删自身，其他从顶级实例起删除整棵实例树。
	 * 各实例的待办、候选人、会签记录、审批意见与执行堆栈被删除，实例记录转入历史表，
	 * 由 BpmInstHis.remove 删除历史记录与引擎中的运行数据。实例不在运行中时不做什么。
	 *
	 * @param processInstId 流程实例ID
	 */
	public void remove(String processInstId) {
		BpmInstPo inst = bpmInstRepository().get(processInstId);
		// An unknown or already-removed id returns quietly.
		if (inst == null) {
			return;
		}
		List<String> instIds;
		if (ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())) {
			instIds = Collections.singletonList(processInstId);
		} else {
			// Non-draft instances are cleared from their top-level instance down, so removing a
			// sub-process instance also clears the ids found for its top instance.
			IBpmProcInst top = bpmInstRepository().getTopBpmProcInst(inst);
			instIds = bpmInstRepository().findIdsByParentId(top.getId(), true);
		}
		// These three deletes each take the whole id list in one call; the remaining steps run
		// once per instance.
		AppUtil.getBean(BpmTaskRepository.class).newInstance().delByInst(instIds);
		AppUtil.getBean(BpmTaskAssignRepository.class).newInstance().delByInst(instIds);
		AppUtil.getBean(BpmTaskSignRepository.class).newInstance().delByInst(instIds);
		BpmApprove bpmApprove = AppUtil.getBean(BpmApproveRepository.class).newInstance();
		BpmExec bpmExec = AppUtil.getBean(BpmExecRepository.class).newInstance();
		for (String instId : instIds) {
			bpmApprove.delByInstId(instId);
			bpmExec.delByInst(instId);
			// The history copy must come before delete, because createHistory works from the
			// running row with this id.
			createHistory(instId);
			delete(instId);
		}
	}

	/**
	 * 删除流程定义 defKey 下的测试（非正式）实例，运行中的与已结束的，这里只用于删除测试数据。
	 */
	public void removeTestInstByDefKey(String defKey) {
		for (BpmInstPo inst : bpmInstRepository().findByDefKeyFormal(defKey, "N")) {
			// Removing one instance clears its whole tree, so later entries may already be gone;
			// this check skips them.
			if (bpmInstRepository().get(inst.getId()) != null) {
				remove(inst.getId());
			}
		}
		// Runs after the loop, so it also reaches the records that remove has just copied into
		// history.
		AppUtil.getBean(BpmInstHisRepository.class).newInstance().removeTestInstByDefKey(defKey);
	}

	/**
	 * 实例记录复制到历史表。
	 *
	 * @param processInstId 流程实例ID
	 */
	public void createHistory(String processInstId) {
		// The instance id is passed both as the id argument and as the statement parameter.
		update("createHistory", processInstId, processInstId);
	}

	/**
	 * 按引擎流程实例ID更新实例状态（挂起、恢复）；原因记在任务的操作日志中。
	 */
	public void updateStatusByBpmnInstanceId(String bpmnInstId, String status, String curUser, String cause) {
		// Stamps updateBy with curUser and updateTime with the current time, selecting by engine
		// instance id.
		update("updateStatusByBpmnInstId", bpmnInstId, b().a("bpmnInstId", bpmnInstId).a("status", status)
				.a("updateBy", curUser).a("updateTime", new Date()).p());
	}

	/**
	 * 更新这些实例的状态（如人工终止）；原因记在操作日志中。
	 */
	public void updateStatusByInstanceIds(List<String> instIds, String status, String curUser, String cause) {
		// A null or empty list returns early, so no update runs without ids.
		if (instIds == null || instIds.isEmpty()) {
			return;
		}
		update("updateStatusByIds", instIds, b().a("ids", instIds).a("status", status).a("updateBy", curUser)
				.a("updateTime", new Date()).p());
	}

	/**
	 * 更新流程定义 defKey 下实例的禁用状态。
	 */
	public void updForbiddenByDefKey(String defKey, Short isForbidden) {
		// One call covers every instance of the definition key; the flag is passed unchanged.
		update("updForbiddenByDefKey", defKey, b().a("defKey", defKey).a("isForbidden", isForbidden).p());
	}
}
