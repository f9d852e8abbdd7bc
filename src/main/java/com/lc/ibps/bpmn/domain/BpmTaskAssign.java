/*
 * Records who may act on a task. Each row links a task and its process instance to an executor id
 * and an executor type. addCandidate and addAssign insert one row per identity or user id, unless
 * a row with the same task, executor and type already exists. Both reuse this domain object by
 * setting its data before each create. delByTask and delByInst look up the matching rows and
 * delete them one by one by id.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Scope("prototype")
public class BpmTaskAssign extends AbstractDomain<String, BpmTaskAssignPo> {
	private BpmTaskAssignDao bpmTaskAssignDao;
	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao;

	private BpmTaskAssignRepository bpmTaskAssignRepository;
	private BpmTaskRepository bpmTaskRepository;

	private BpmTaskAssignDao bpmTaskAssignDao() {
		if (bpmTaskAssignDao == null) {
			bpmTaskAssignDao = AppUtil.getBean(BpmTaskAssignDao.class);
		}
		return bpmTaskAssignDao;
	}

	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao() {
		if (bpmTaskAssignQueryDao == null) {
			bpmTaskAssignQueryDao = AppUtil.getBean(BpmTaskAssignQueryDao.class);
		}
		return bpmTaskAssignQueryDao;
	}

	private BpmTaskAssignRepository bpmTaskAssignRepository() {
		if (bpmTaskAssignRepository == null) {
			bpmTaskAssignRepository = AppUtil.getBean(BpmTaskAssignRepository.class);
		}
		return bpmTaskAssignRepository;
	}

	private BpmTaskRepository bpmTaskRepository() {
		if (bpmTaskRepository == null) {
			bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		}
		return bpmTaskRepository;
	}

	@Override
	protected void init() {
	}

	@Override
	protected IDao<String, BpmTaskAssignPo> getInternalDao() {
		return bpmTaskAssignDao();
	}

	@Override
	protected IQueryDao<String, BpmTaskAssignPo> getInternalQueryDao() {
		return bpmTaskAssignQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 添加候选人
	 *
	 * @param task 工作任务
	 * @param list 候选人身份列表
	 */
	public void addCandidate(IBpmTask task, List<BpmIdentity> list) {
		// A missing task or an empty list returns without writing anything.
		if (BeanUtils.isEmpty(task) || BeanUtils.isEmpty(list)) {
			return;
		}
		String taskId = task.getId();
		String instId = task.getProcInstId();
		String type = null;
		BpmTaskAssignPo po = null;
		for (BpmIdentity identity : list) {
			// A "party" identity is stored under its group type, and any other identity under its
			// own type. The duplicate check and the new row therefore use the same type.
			if ("party".equals(identity.getType())) {
				type = identity.getGroupType();
			} else {
				type = identity.getType();
			}
			// An identity that already has a row for this task, executor and type is skipped, so
			// calling this again does not insert a second row.
			po = bpmTaskAssignRepository().getByTaskExeType(taskId, identity.getId(), type);
			if (BeanUtils.isNotEmpty(po)) {
				continue;
			}
			BpmTaskAssignPo taskAssign = new BpmTaskAssignPo();
			taskAssign.setTaskId(taskId);
			taskAssign.setProcInstId(instId);
			taskAssign.setType(type);
			taskAssign.setExecutor(identity.getId());

			// setData replaces this object's current data, so after the loop the domain holds the
			// last row created.
			setData(taskAssign);
			create();
		}
	}

	/**
	 * 添加分配人
	 *
	 * @param task    工作任务
	 * @param userIds 用户ID集合
	 */
	public void addAssign(IBpmTask task, String[] userIds) {
		if (BeanUtils.isEmpty(task) || BeanUtils.isEmpty(userIds)) {
			return;
		}
		String taskId = task.getId();
		String instId = task.getProcInstId();
		// Plain user ids are always stored and checked under the "employee" type.
		String type = "employee";
		BpmTaskAssignPo po = null;
		for (String userId : userIds) {
			po = bpmTaskAssignRepository().getByTaskExeType(taskId, userId, type);
			if (BeanUtils.isNotEmpty(po)) {
				continue;
			}
			BpmTaskAssignPo taskAssign = new BpmTaskAssignPo();
			taskAssign.setTaskId(taskId);
			taskAssign.setProcInstId(instId);
			taskAssign.setType(type);
			taskAssign.setExecutor(userId);

			setData(taskAssign);
			create();
		}
	}

	/**
	 * 根据工作任务ID删除当前任务执行人
	 *
	 * @param taskId 工作任务ID
	 */
	public void delByTask(String taskId) {
		// Each matching row is deleted by id through the base delete, not in a single bulk
		// statement.
		List<BpmTaskAssignPo> list = bpmTaskAssignRepository().getByTask(taskId);
		for (BpmTaskAssignPo bpmTaskAssignPo : list) {
			delete(bpmTaskAssignPo.getId());
		}
	}

	/**
	 * 根据流程实例ID删除当前任务执行人信息
	 *
	 * @param instList 流程实例列表
	 */
	public void delByInst(List<String> instList) {
		// The lookup covers every instance id in the list, and the matching rows are then deleted
		// one at a time.
		List<BpmTaskAssignPo> list = bpmTaskAssignRepository().getByInst(instList);
		for (BpmTaskAssignPo bpmTaskAssignPo : list) {
			delete(bpmTaskAssignPo.getId());
		}
	}

	/**
	 * 添加候选人
	 *
	 * @param taskId 工作任务ID
	 * @param list   候选人身份列表
	 */
	public void addCandidate(String taskId, List<BpmIdentity> list) {
		// The id is resolved to a task so that its process instance id can be copied into each new
		// row. The work is then handed to the overload that takes a task.
		IBpmTask bpmTask = bpmTaskRepository().get(taskId);
		addCandidate(bpmTask, list);
	}

}
