/*
 * Repository for the process execution stack. construct and constructByAutoNode build unsaved
 * BpmExecPo steps through newExec. newExec assigns an id, inherits instance data from the previous
 * step or the instance record, and links that previous step as the source. The behand family picks
 * start steps, walks forward through findByPId breadth-first, and projects the reached steps to
 * node, task or step ids. The start steps are a node's newest step, the newest step per child
 * instance, or the instance's start step. The remaining methods are single named queries.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程执行堆栈 仓库实现类。
 * 堆栈中每一步（BPM_EXEC）记着实例、节点、任务与状态，步骤之间的先后由 BPM_EXEC_SEQ 连接；
 * “之后的步骤”（behand）是从某节点最近一步出发沿连接能走到的各步。
 * </pre>
 */
@Repository
public class BpmExecRepositoryImpl extends AbstractRepository<String, BpmExecPo, BpmExec> implements BpmExecRepository {
	@Resource
	private BpmExecQueryDao bpmExecQueryDao;

	@Override
	protected Class<BpmExecPo> getPoClass() {
		return BpmExecPo.class;
	}

	@Override
	public BpmExec newInstance() {
		BpmExec bpmExec = new BpmExec();
		bpmExec.setData(new BpmExecPo());
		return bpmExec;
	}

	@Override
	public BpmExec newInstance(BpmExecPo po) {
		BpmExec bpmExec = new BpmExec();
		bpmExec.setData(po);
		return bpmExec;
	}

	@Override
	protected IQueryDao<String, BpmExecPo> getQueryDao() {
		return bpmExecQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 办理了该步骤任务的用户。
	 */
	@Override
	public List<BpmIdentity> findBpmIdentityById(String id) {
		// Produces one identity per auditor id from findAuditorsById, in the query's order. No
		// auditors gives an empty list.
		List<BpmIdentity> identities = new ArrayList<BpmIdentity>();
		for (String userId : bpmExecQueryDao.findAuditorsById(id)) {
			identities.add(DefaultBpmIdentity.getIdentityByUserId(userId));
		}
		return identities;
	}

	/**
	 * 任务的一步（未保存）：来自 lastExecution，由 appRespName（办理人）推入，状态为已入栈。
	 */
	@Override
	public BpmExecPo construct(IBpmTask task, BpmExecPo lastExecution, String appRespName) {
		BpmExecPo exec = newExec(task.getProcInstId(), task.getBpmnInstId(), lastExecution, appRespName);
		// A procDefKey on a BpmTaskPo overrides the one newExec copied; other task types keep the
		// inherited value.
		String procDefKey = task instanceof BpmTaskPo ? ((BpmTaskPo) task).getProcDefKey() : null;
		if (procDefKey != null) {
			exec.setProcDefKey(procDefKey);
		}
		exec.setNodeId(task.getNodeId());
		// The definition reader is looked up on every call. When the node or its type is unknown,
		// the step is recorded as a user task.
		IBpmNodeDefine nodeDef = AppUtil.getBean(IBpmDefineReader.class).getNode(task.getProcDefId(), task.getNodeId());
		exec.setNodeType(nodeDef == null || nodeDef.getType() == null ? NodeType.USERTASK.getKey() : nodeDef.getType().getKey());
		exec.setTaskId(task.getId());
		// For a BpmTaskPo, the token is rebuilt from the task's exec id and BPMN instance id,
		// replacing any token inherited from lastExecution. Other task types keep the inherited
		// one.
		if (task instanceof BpmTaskPo) {
			exec.setToken(BpmExec.token(((BpmTaskPo) task).getExecId(), task.getBpmnInstId()));
		}
		// Steps built here start in the init status, whereas constructByAutoNode marks its steps
		// complete at once.
		exec.setStatus(BpmExecPo.EXEC_STATUS_INIT);
		return exec;
	}

	/**
	 * 自动节点的一步（未保存，已完成）：实例取自 task，没有 task 时取自 lastExecution。
	 */
	@Override
	public BpmExecPo constructByAutoNode(IBpmNodeDefine nodeDef, IBpmTask task, BpmExecPo lastExecution, String appRespName) {
		// With neither a task nor a lastExecution, both instance ids are null, so newExec sets no
		// parent id, key or source. nodeDef must not be null.
		String instId = task != null ? task.getProcInstId() : lastExecution == null ? null : lastExecution.getProcInstId();
		String bpmnInstId = task != null ? task.getBpmnInstId() : lastExecution == null ? null : lastExecution.getBpmnInstId();
		BpmExecPo exec = newExec(instId, bpmnInstId, lastExecution, appRespName);
		exec.setNodeId(nodeDef.getNodeId());
		// Unlike construct, no task id is set and a missing node type stays null. The only token
		// is whatever newExec copied.
		exec.setNodeType(nodeDef.getType() == null ? null : nodeDef.getType().getKey());
		exec.setStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		return exec;
	}

	private BpmExecPo newExec(String instId, String bpmnInstId, BpmExecPo lastExecution, String createBy) {
		BpmExecPo exec = new BpmExecPo();
		// Each call generates a fresh id, so the step has its identity before it is saved.
		exec.setId(UniqueIdUtil.getId());
		exec.setProcInstId(instId);
		exec.setBpmnInstId(bpmnInstId);
		// Values are copied from lastExecution only when it belongs to the same instance.
		// Otherwise the parent id and definition key come from the instance record, and no token
		// is copied.
		if (lastExecution != null && instId != null && instId.equals(lastExecution.getProcInstId())) {
			exec.setParentProcInstId(lastExecution.getParentProcInstId());
			exec.setProcDefKey(lastExecution.getProcDefKey());
			exec.setToken(lastExecution.getToken());
		} else if (instId != null) {
			// The instance repository is fetched from the application context at call time, not
			// injected. An unknown instance leaves both fields unset.
			BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).getBpmInstById(instId);
			if (inst != null) {
				exec.setParentProcInstId(inst.getParentInstId());
				exec.setProcDefKey(inst.getProcDefKey());
			}
		}
		if (lastExecution != null) {
			// The source list is a mutable ArrayList, not the fixed singleton, holding only
			// lastExecution.
			exec.setSrcExecList(new ArrayList<BpmExecPo>(Collections.singletonList(lastExecution)));
		}
		exec.setExecType(BpmExecPo.EXEC_TYPE_NORMAL);
		exec.setCreateBy(createBy);
		exec.setCreateTime(new Date());
		return exec;
	}

	@Override
	public List<String> findBehandNodeIds(String instId, String nodeId, boolean isMineDone) {
		// Starts from the single newest step of the node in the instance: the first row of
		// findByInstNodeStatus, with no status filter. A node never reached gives an empty list.
		return nodeIds(behand(latest(findByInstNodeStatus(instId, nodeId, null)), isMineDone));
	}

	@Override
	public List<String> findBehandNodeIds(List<String> childInstIds, String nodeId, String defKey, boolean isMineDone) {
		// Starts from each child instance's newest step of the node, so the steps after it in all
		// children are merged into one list.
		return nodeIds(behand(latestByNode(childInstIds, nodeId, defKey), isMineDone));
	}

	@Override
	public List<String> findBehandTaskIds(String instId, String nodeId, boolean isMineDone) {
		return taskIds(behand(latest(findByInstNodeStatus(instId, nodeId, null)), isMineDone));
	}

	@Override
	public List<String> findBehandTaskIds(List<String> childInstIds, String nodeId, String defKey, boolean isMineDone) {
		return taskIds(behand(latestByNode(childInstIds, nodeId, defKey), isMineDone));
	}

	@Override
	public List<String> findBehandExecIds(String instId, String nodeId, boolean isMineDone) {
		return execIds(behand(latest(findByInstNodeStatus(instId, nodeId, null)), isMineDone));
	}

	/**
	 * 实例开始步骤之后的节点；isMineDone 时含开始步骤自身。
	 */
	@Override
	public List<String> findBehandNodeIds(String instId, boolean isMineDone) {
		return nodeIds(behand(initList(instId), isMineDone));
	}

	@Override
	public List<String> findBehandTaskIds(String instId, boolean isMineDone) {
		return taskIds(behand(initList(instId), isMineDone));
	}

	@Override
	public List<String> findBehandExecIds(String instId, boolean isMineDone) {
		return execIds(behand(initList(instId), isMineDone));
	}

	/**
	 * Without a start step, the start set is empty, so every behand variant built on it returns an
	 * empty list.
	 */
	private List<BpmExecPo> initList(String instId) {
		BpmExecPo init = getInit(instId);
		return init == null ? Collections.<BpmExecPo>emptyList() : Collections.singletonList(init);
	}

	private List<BpmExecPo> latest(List<BpmExecPo> newestFirst) {
		// Relies on findByInstNodeStatus listing the newest step first, the same query
		// getFirstByInstNodeStatus uses. An empty list passes through unchanged.
		return newestFirst.isEmpty() ? newestFirst : Collections.singletonList(newestFirst.get(0));
	}

	/** 每个实例中节点最近的一步。 */
	private List<BpmExecPo> latestByNode(List<String> instIds, String nodeId, String defKey) {
		// Keeps the first row seen per instance, relying on findByInstsNode listing each
		// instance's newest step first. The output order follows each instance's first appearance.
		Map<String, BpmExecPo> latest = new LinkedHashMap<String, BpmExecPo>();
		List<BpmExecPo> execs = bpmExecQueryDao.findByKey("findByInstsNode",
				b().a("instIds", instIds).a("nodeId", nodeId).a("defKey", defKey).p());
		for (BpmExecPo exec : execs) {
			if (!latest.containsKey(exec.getProcInstId())) {
				latest.put(exec.getProcInstId(), exec);
			}
		}
		return new ArrayList<BpmExecPo>(latest.values());
	}

	/** 从 starts 出发沿连接走到的各步（按走到的先后）；isMineDone 时含 starts 自身。 */
	private List<BpmExecPo> behand(List<BpmExecPo> starts, boolean isMineDone) {
		List<BpmExecPo> result = new ArrayList<BpmExecPo>();
		// seen holds step ids and already contains the starts. A step reached along several paths,
		// or a link looping back to a start, is therefore taken once and never re-added. Example:
		// links A→B, A→C, B→D, C→D from start A give [B, C, D], or [A, B, C, D] with isMineDone.
		Set<String> seen = new HashSet<String>();
		Deque<BpmExecPo> todo = new ArrayDeque<BpmExecPo>();
		for (BpmExecPo start : starts) {
			if (seen.add(start.getId())) {
				todo.add(start);
				if (isMineDone) {
					result.add(start);
				}
			}
		}
		while (!todo.isEmpty()) {
			// Runs one findByPId query per dequeued step, and the FIFO queue gives breadth-first
			// order.
			for (BpmExecPo target : findByPId(todo.poll().getId())) {
				if (seen.add(target.getId())) {
					result.add(target);
					todo.add(target);
				}
			}
		}
		return result;
	}

	private List<String> nodeIds(List<BpmExecPo> execs) {
		// A node passed several times appears once, at the position of its first visit.
		Set<String> ids = new LinkedHashSet<String>();
		for (BpmExecPo exec : execs) {
			ids.add(exec.getNodeId());
		}
		return new ArrayList<String>(ids);
	}

	private List<String> taskIds(List<BpmExecPo> execs) {
		Set<String> ids = new LinkedHashSet<String>();
		for (BpmExecPo exec : execs) {
			// Steps without a task, such as those built by constructByAutoNode, are left out.
			if (exec.getTaskId() != null) {
				ids.add(exec.getTaskId());
			}
		}
		return new ArrayList<String>(ids);
	}

	private List<String> execIds(List<BpmExecPo> execs) {
		// No de-duplication is needed, because behand returns each step once.
		List<String> ids = new ArrayList<String>();
		for (BpmExecPo exec : execs) {
			ids.add(exec.getId());
		}
		return ids;
	}

	/**
	 * 实例中节点（nodeId 为空时不限）某状态（status 为空时不限）最近的一步。
	 */
	@Override
	public BpmExecPo getFirstByInstNodeStatus(String instId, String nodeId, Short status) {
		return getByKey("findByInstNodeStatus", b().a("instId", instId).a("nodeId", nodeId).a("status", status).p());
	}

	@Override
	public List<BpmExecPo> findByInstNodeStatus(String instId, String nodeId, Short status) {
		// Same statement as getFirstByInstNodeStatus, but returns every matching row in the
		// query's order.
		return bpmExecQueryDao.findByKey("findByInstNodeStatus", b().a("instId", instId).a("nodeId", nodeId).a("status", status).p());
	}

	@Override
	public List<BpmExecPo> findByInstStatus(String instId, Short status) {
		return findByInstNodeStatus(instId, null, status);
	}

	@Override
	public List<BpmExecPo> findByIds(List<String> execIds) {
		// An empty id list returns a new empty list without running findByIds.
		if (BeanUtils.isEmpty(execIds)) {
			return new ArrayList<BpmExecPo>();
		}
		return bpmExecQueryDao.findByKey("findByIds", b().a("ids", execIds).p());
	}

	/**
	 * 实例（实例ID）的开始步骤。
	 */
	@Override
	public BpmExecPo getInit(String procInstId) {
		// The start step is selected by the START node type, not by status or position.
		return getByKey("getInit", b().a("instId", procInstId).a("nodeType", NodeType.START.getKey()).p());
	}

	@Override
	public BpmExecPo getByTaskId(String taskId) {
		// Passes a null execType to the two-argument form.
		return getByTaskId(taskId, null);
	}

	@Override
	public BpmExecPo getByTaskId(String taskId, Short type) {
		return getByKey("getByTaskId", b().a("taskId", taskId).a("execType", type).p());
	}

	/**
	 * 任务最近一步的来源步骤（type 不为空时为该类型的来源）。
	 */
	@Override
	public BpmExecPo getPrevExec(String instId, String taskId, Short type) {
		return getByKey("getPrevExec", b().a("instId", instId).a("taskId", taskId).a("execType", type).p());
	}

	/**
	 * 节点最近一步的来源步骤（type 不为空时为该类型的来源）。
	 */
	@Override
	public BpmExecPo getPrevProcExec(String instId, String nodeId, Short type) {
		// Uses the same getPrevExec query as getPrevExec(instId, taskId, type), keyed by nodeId in
		// place of taskId.
		return getByKey("getPrevExec", b().a("instId", instId).a("nodeId", nodeId).a("execType", type).p());
	}

	/**
	 * 引擎实例最近一步的来源步骤（type 不为空时为该类型的来源）。
	 */
	@Override
	public BpmExecPo getPrevExec(String actInstId, Short type) {
		return getByKey("getPrevExec", b().a("bpmnInstId", actInstId).a("execType", type).p());
	}

	/**
	 * 引擎实例最近完成的一步（type 不为空时为该类型的）。
	 */
	@Override
	public BpmExecPo getPrevProcExec(String actInstId, Short type) {
		// Unlike getPrevExec(actInstId, type), this uses a separate statement and fixes the status
		// to complete.
		return getByKey("getLastCompleteByBpmnInst",
				b().a("bpmnInstId", actInstId).a("status", BpmExecPo.EXEC_STATUS_COMPLETE).a("execType", type).p());
	}

	/**
	 * 来源为 pId 的各步（不带它们的来源）。
	 */
	@Override
	public List<BpmExecPo> findByPId(String pId) {
		return bpmExecQueryDao.findByKey("findByPId", pId);
	}

	/**
	 * 引擎实例在并行分支上最近的一步。
	 */
	@Override
	public BpmExecPo getByProcInstIdNotZero(String actInstId) {
		return getByKey("getByProcInstIdNotZero", actInstId);
	}

	/**
	 * 引擎实例是否有主线上的步骤。
	 */
	@Override
	public boolean hasByProcInstIdZero(String currActInsId) {
		Integer count = bpmExecQueryDao.countByKey("countByProcInstIdZero", currActInsId);
		// A null count is read as no steps.
		return count != null && count > 0;
	}

	/**
	 * 步骤 stepId 之前的各步（它的来源）。
	 */
	@Override
	public List<BpmExecPo> findPrevSignExec(String stepId) {
		return bpmExecQueryDao.findByKey("findSrcExecs", stepId);
	}

	/**
	 * 任务最近一步之前的各步（它的来源）。
	 */
	@Override
	public List<BpmExecPo> findPrevSignExecByCurrentTaskId(String currentTaskId) {
		BpmExecPo current = getByTaskId(currentTaskId);
		// A task with no recorded step yields an empty list, not null.
		return current == null ? new ArrayList<BpmExecPo>() : findPrevSignExec(current.getId());
	}
}
