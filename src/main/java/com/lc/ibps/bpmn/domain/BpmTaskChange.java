/*
 * Records agent changes for a task: one running change row per original owner, and one assignment
 * row per agent under that change. The DAO, query DAO and assignment repository are looked up from
 * the Spring context on first use and cached on the instance. The instance's current data is
 * replaced before each row it creates, so one instance serves the whole map.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * 描述：任务变更（转办、代理） 领域对象
 * </pre>
 */
@Transactional
@Scope("prototype")
public class BpmTaskChange extends AbstractDomain<String, BpmTaskChangePo> {
	/**
	 * Each of these is filled on first use by the matching accessor below, so code should call the
	 * accessor rather than read the field.
	 */
	private BpmTaskChangeDao bpmTaskChangeDao;
	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao;
	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;

	/**
	 * Looks the bean up once and keeps it. With prototype scope, each instance does its own
	 * lookup.
	 */
	private BpmTaskChangeDao bpmTaskChangeDao() {
		if (bpmTaskChangeDao == null) {
			bpmTaskChangeDao = AppUtil.getBean(BpmTaskChangeDao.class);
		}
		return bpmTaskChangeDao;
	}

	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao() {
		if (bpmTaskChangeQueryDao == null) {
			bpmTaskChangeQueryDao = AppUtil.getBean(BpmTaskChangeQueryDao.class);
		}
		return bpmTaskChangeQueryDao;
	}

	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository() {
		if (bpmTaskChangeAssignRepository == null) {
			bpmTaskChangeAssignRepository = AppUtil.getBean(BpmTaskChangeAssignRepository.class);
		}
		return bpmTaskChangeAssignRepository;
	}

	@Override
	protected void init() {
	}

	@Override
	protected IDao<String, BpmTaskChangePo> getInternalDao() {
		return bpmTaskChangeDao();
	}

	@Override
	protected IQueryDao<String, BpmTaskChangePo> getInternalQueryDao() {
		return bpmTaskChangeQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Shares this cache name with BpmTaskChangeAssign and BpmTaskPendding.
		return "ibps.bpm.running";
	}

	/**
	 * 记录代理：每个被代理人（map 的键）一条运行中的代理变更，其代理人为变更的执行人。
	 *
	 * @param task 新建的任务
	 * @param agentIdentityMap 被代理人ID → 代理人
	 */
	public void assign(BpmTaskPo task, Map<String, List<BpmIdentity>> agentIdentityMap) {
		// A null or empty task or map records nothing.
		if (BeanUtils.isEmpty(task) || BeanUtils.isEmpty(agentIdentityMap)) {
			return;
		}
		// One assignment domain object is reused for every agent row. Its data is replaced before
		// each create().
		BpmTaskChangeAssign changeAssign = bpmTaskChangeAssignRepository().newInstance();
		for (Map.Entry<String, List<BpmIdentity>> entry : agentIdentityMap.entrySet()) {
			List<BpmIdentity> agents = entry.getValue();
			// An owner with no agents gets no change row at all.
			if (BeanUtils.isEmpty(agents)) {
				continue;
			}
			BpmTaskChangePo change = new BpmTaskChangePo();
			change.setTaskId(task.getId());
			change.setTaskName(task.getName());
			change.setTaskSubject(task.getSubject());
			change.setNodeId(task.getNodeId());
			change.setProcInstId(task.getProcInstId());
			change.setChangeType(BpmTaskChangePo.CHANGE_TYPE_AGENT);
			change.setStatus(BpmTaskChangePo.STATUS_RUNNING);
			// The map key, the person whose task is handed to agents, becomes the owner of the
			// change.
			change.setOwnerId(entry.getKey());
			// With exactly one agent, the executor is stored on the change itself. With two or
			// more it stays unset, and the agents are known only from the assignment rows below.
			// Example: owner u1 → [a1] gives executorId a1; owner u1 → [a1, g1] gives no
			// executorId and two assignment rows.
			if (agents.size() == 1) {
				change.setExecutorId(agents.get(0).getId());
			}
			change.setCreateTime(new Date());
			// setData and then create() persist this change through the domain's DAO. The
			// assignment rows below take their main id from change.getId() after that call, so
			// this order must stay.
			setData(change);
			create();

			for (BpmIdentity agent : agents) {
				BpmTaskChangeAssignPo assign = new BpmTaskChangeAssignPo();
				assign.setMainId(change.getId());
				// For a party identity, the group type is recorded instead of the generic party
				// type, next to the executor id.
				assign.setType(BpmIdentity.TYPE_PARTY.equals(agent.getType()) ? agent.getGroupType() : agent.getType());
				assign.setExecutor(agent.getId());
				changeAssign.setData(assign);
				changeAssign.create();
			}
		}
	}
}
