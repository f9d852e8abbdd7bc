/*
 * Records each process instance's execution stack as step rows joined by source-to-target links,
 * so that a rejection can remove the steps taken after a target node. Every push first marks
 * finished open steps as complete, then picks a source step (source), builds the new step through
 * the repository and saves it with one link per source (save). A pop runs before the engine moves
 * back: it completes the current node's open step and, unless the handling mode is direct, deletes
 * the target step and every step reachable from it through links, removing the links first. The
 * command context supplies the current user, the task being finished and, while the instance is
 * starting, the instance record that has not been saved yet.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.persistence.dao.BpmExecDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmExecSeqRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程执行堆栈 处理实现类。
 * 入栈（push）：实例每到一个任务节点或自动节点记一步，连到它的来源步骤：
 * 本次办理的任务那一步（及其后已完成的自动节点中最近的一步），没有时为实例最近完成的一步，
 * 实例还没有步骤时先记开始节点一步。任务那一步状态为已入栈，任务办完后为已完成；自动节点一步即已完成。
 * 出栈（pop）：驳回时先于引擎走到目标节点调用，目标节点最近一步及其后各步出栈（删除），
 * 目标节点重新入栈时连到原来的来源；处理方式为 direct（办完直接回到驳回人）时不出栈，只把当前节点的步骤置为完成。
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmExec extends AbstractDomain<String, BpmExecPo> {
	/** 主线上的步骤的令牌 */
	public static final String MAIN_TOKEN = "0";
	/** 驳回后办完直接回到驳回人的处理方式：不出栈 */
	public static final String HANDLE_MODE_DIRECT = "direct";

	/**
	 * DAOs and repositories are fetched from the application context on the first getter call and
	 * kept per instance; prototype scope gives each lookup a new object.
	 */
	private BpmExecDao bpmExecDao;
	private BpmExecQueryDao bpmExecQueryDao;
	private BpmExecRepository bpmExecRepository;
	private BpmExecSeqRepository bpmExecSeqRepository;

	@Override
	protected void init() {
	}

	private BpmExecDao bpmExecDao() {
		if (bpmExecDao == null) {
			bpmExecDao = AppUtil.getBean(BpmExecDao.class);
		}
		return bpmExecDao;
	}

	private BpmExecQueryDao bpmExecQueryDao() {
		if (bpmExecQueryDao == null) {
			bpmExecQueryDao = AppUtil.getBean(BpmExecQueryDao.class);
		}
		return bpmExecQueryDao;
	}

	private BpmExecRepository bpmExecRepository() {
		if (bpmExecRepository == null) {
			bpmExecRepository = AppUtil.getBean(BpmExecRepository.class);
		}
		return bpmExecRepository;
	}

	private BpmExecSeqRepository bpmExecSeqRepository() {
		if (bpmExecSeqRepository == null) {
			bpmExecSeqRepository = AppUtil.getBean(BpmExecSeqRepository.class);
		}
		return bpmExecSeqRepository;
	}

	@Override
	protected IDao<String, BpmExecPo> getInternalDao() {
		return bpmExecDao();
	}

	@Override
	protected IQueryDao<String, BpmExecPo> getInternalQueryDao() {
		return bpmExecQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 步骤所在引擎执行的令牌：在流程实例自身的执行上为主线 "0"，否则为分支执行的ID。
	 */
	public static String token(String executionId, String bpmnInstId) {
		// Example: execution "e7" in engine instance "p1" gives token "e7". Execution "p1" itself,
		// or no execution id, gives "0".
		if (executionId == null || executionId.equals(bpmnInstId)) {
			return MAIN_TOKEN;
		}
		return executionId;
	}

	/**
	 * 引擎创建任务时入栈。
	 */
	public void push(BpmDelegateTask delegateTask) {
		push(delegateTask, (BpmTaskPo) BpmUtil.convertTask(delegateTask));
	}

	/**
	 * 任务（已转成待办记录）入栈。
	 */
	public void push(BpmDelegateTask delegateTask, BpmTaskPo task) {
		String instId = task.getProcInstId();
		// Runs before source() so that steps whose tasks are already done count as completed when
		// source() falls back to the instance's latest completed step.
		completeFinished(instId);
		BpmExecPo source = source(instId, delegateTask.getProcessInstanceId(), task.getProcDefId());
		// The new step is linked to exactly one source. source() does not return null here: it
		// creates a start step when nothing else qualifies.
		save(bpmExecRepository().construct(task, source, currentUser(instId)), Collections.singletonList(source));
	}

	/**
	 * 自动节点（脚本、服务任务、网关）入栈，即为已完成。
	 */
	public void pushAutoTask(BpmDelegateExecution execution) {
		String bpmnInstId = execution.getProcessInstanceId();
		String instId = (String) execution.getVariable("instanceId_");
		BpmInstPo inst = instance(instId);
		// If the id variable is empty or has no saved or in-transit record, the record is looked
		// up by the engine instance id instead.
		if (inst == null) {
			inst = AppUtil.getBean(BpmInstRepository.class).getByInstId(bpmnInstId);
		}
		// The step row needs an instance id, so the push fails when neither the variable nor a
		// record found by engine id supplies one.
		if (StringUtil.isEmpty(instId)) {
			if (inst == null) {
				throw new BaseException("引擎流程实例【" + bpmnInstId + "】没有对应的流程实例！");
			}
			instId = inst.getId();
		}
		// Without an instance record, the definition id is resolved from the engine definition id
		// through the definition service.
		String defId = inst != null ? inst.getProcDefId()
				: ((BpmDefinePo) AppUtil.getBean(BpmDefineService.class).getByBpmnDefId(execution.getBpmnDefId())).getDefId();
		IBpmNodeDefine nodeDef = AppUtil.getBean(IBpmDefineReader.class).getNode(defId, execution.getNodeId());
		if (nodeDef == null) {
			throw new BaseException("流程定义中没有节点【" + execution.getNodeId() + "】！");
		}
		completeFinished(instId);
		BpmExecPo source = source(instId, bpmnInstId, defId);
		BpmExecPo exec = bpmExecRepository().constructByAutoNode(nodeDef, null, source, currentUser(instId));
		// Auto-node steps carry the branch token of the current execution, so a later pop can
		// filter by branch.
		exec.setToken(token(execution.getId(), bpmnInstId));
		save(exec, Collections.singletonList(source));
	}

	/**
	 * 加签任务入栈：与原任务 taskId 的那一步同来源，类型为加签。
	 */
	public void pushAddSignTask(BpmTaskPo newTask, String taskId) {
		// If the original task has no step, the add-sign step is saved with no source and no
		// links.
		BpmExecPo original = bpmExecRepository().getByTaskId(taskId);
		List<BpmExecPo> sources = original == null ? new ArrayList<BpmExecPo>()
				: bpmExecRepository().findPrevSignExec(original.getId());
		// Only the first source feeds the constructed row, but every source gets a link in save.
		BpmExecPo exec = bpmExecRepository().construct(newTask, sources.isEmpty() ? null : sources.get(0),
				currentUser(newTask.getProcInstId()));
		exec.setExecType(BpmExecPo.EXEC_TYPE_ADD_SIGN);
		// Unlike the other pushes, this one does not run completeFinished first.
		save(exec, sources);
	}

	/**
	 * 驳回到目标节点时出栈（在引擎走到目标节点之前调用）。
	 *
	 * @param instId           流程实例ID
	 * @param currentNode      当前节点，其已入栈的步骤置为完成
	 * @param currentToken     当前节点所在分支，为空时不限
	 * @param handleMode       处理方式，direct 时不出栈
	 * @param destinationNode  目标节点
	 * @param destinationToken 目标节点所在分支，为空时不限
	 * @param userId           操作人
	 */
	public void pop(String instId, String currentNode, String currentToken, String handleMode, String destinationNode,
			String destinationToken, String userId) {
		// The current node's open step is completed even in direct mode, which returns right
		// after.
		completeOpen(instId, currentNode, currentToken);
		if (HANDLE_MODE_DIRECT.equals(handleMode)) {
			return;
		}
		BpmExecPo destination = null;
		// With an empty destination token, the first row the repository returns for the node is
		// taken; otherwise the first row whose token matches.
		for (BpmExecPo exec : bpmExecRepository().findByInstNodeStatus(instId, destinationNode, null)) {
			if (StringUtil.isEmpty(destinationToken) || destinationToken.equals(exec.getToken())) {
				destination = exec;
				break;
			}
		}
		// If the target node has no step, for example a node that was never reached, the stack is
		// left unchanged.
		if (destination == null) {
			return;
		}
		List<String> ids = new ArrayList<String>();
		ids.add(destination.getId());
		// Example: with links D→A, A→B and D→C, popping to D deletes D, A, C and B.
		ids.addAll(behindIds(destination.getId()));
		delExecs(ids);
	}

	/**
	 * 驳回到开始（发起人）时出栈：开始步骤之后的各步出栈。
	 */
	public void popToStart(String instId, String currentNode, String handleMode, String userId) {
		completeOpen(instId, currentNode, null);
		if (HANDLE_MODE_DIRECT.equals(handleMode)) {
			return;
		}
		// When the repository returns no ids, delExecs skips the delete.
		delExecs(bpmExecRepository().findBehandExecIds(instId, false));
	}

	/**
	 * 删除实例的执行堆栈。
	 */
	public void delByInst(String instId) {
		// Links are removed first, then the instance's step rows.
		bpmExecSeqRepository().newInstance().delByInstId(instId);
		bpmExecDao().deleteByKey("delByInstId", instId);
	}

	/** 本次办理的任务的步骤（及其后最近完成的自动节点步骤）；没有时为实例最近完成的一步，再没有时新记开始步骤。 */
	private BpmExecPo source(String instId, String bpmnInstId, String defId) {
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		// Only a task-completion command names a finished task. Any other command goes straight to
		// the latest completed step.
		if (cmd instanceof TaskFinishCmd) {
			BpmExecPo done = bpmExecRepository().getByTaskId(((TaskFinishCmd) cmd).getTaskId());
			// A step recorded for another instance is ignored, and the fallback below is used.
			if (done != null && instId.equals(done.getProcInstId())) {
				if (!BpmExecPo.EXEC_STATUS_COMPLETE.equals(done.getStatus())) {
					setStatus(Collections.singletonList(done.getId()), BpmExecPo.EXEC_STATUS_COMPLETE);
					// The in-memory copy is updated as well, so the object returned as source has
					// the same status as its row.
					done.setStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
				}
				return lastCompleteAfter(done);
			}
		}
		// A null node id means any node of the instance; only completed steps qualify.
		BpmExecPo last = bpmExecRepository().getFirstByInstNodeStatus(instId, null, BpmExecPo.EXEC_STATUS_COMPLETE);
		return last != null ? last : createInit(instId, bpmnInstId, defId);
	}

	/** start 之后（沿连接）已完成的步骤中最近的一步，没有时为 start。 */
	private BpmExecPo lastCompleteAfter(BpmExecPo start) {
		// Breadth-first walk over outgoing links that continues only through completed steps and
		// keeps the latest-created one. Example: task step T (10:00) links to gateway G (complete,
		// 10:01), which links to script S (complete, 10:02), so the result is S. If G were still
		// open, the walk would stop there and return T.
		BpmExecPo last = start;
		Set<String> seen = new HashSet<String>();
		Deque<BpmExecPo> todo = new ArrayDeque<BpmExecPo>();
		todo.add(start);
		while (!todo.isEmpty()) {
			for (BpmExecPo target : bpmExecRepository().findByPId(todo.poll().getId())) {
				// The seen set keeps cycles and joins from being visited twice.
				if (!seen.add(target.getId()) || !BpmExecPo.EXEC_STATUS_COMPLETE.equals(target.getStatus())) {
					continue;
				}
				todo.add(target);
				// On equal creation times the step found later wins, because only an earlier time
				// keeps the current choice.
				if (!target.getCreateTime().before(last.getCreateTime())) {
					last = target;
				}
			}
		}
		return last;
	}

	/**
	 * Collects the ids of every step reachable from execId through links, breadth-first. execId
	 * itself is excluded because it is marked seen before the walk. Each id appears once, even
	 * when several links lead to it.
	 */
	private List<String> behindIds(String execId) {
		List<String> ids = new ArrayList<String>();
		Set<String> seen = new HashSet<String>();
		Deque<String> todo = new ArrayDeque<String>();
		todo.add(execId);
		seen.add(execId);
		while (!todo.isEmpty()) {
			for (BpmExecPo target : bpmExecRepository().findByPId(todo.poll())) {
				if (seen.add(target.getId())) {
					ids.add(target.getId());
					todo.add(target.getId());
				}
			}
		}
		return ids;
	}

	/** 实例的开始步骤（已完成）。 */
	private BpmExecPo createInit(String instId, String bpmnInstId, String defId) {
		// If the definition has no start event, the step is saved with a null node id.
		IBpmNodeDefine start = AppUtil.getBean(IBpmDefineReader.class).getStartEvent(defId);
		BpmInstPo inst = instance(instId);
		BpmExecPo init = new BpmExecPo();
		init.setId(UniqueIdUtil.getId());
		init.setProcInstId(instId);
		init.setBpmnInstId(bpmnInstId);
		if (inst != null) {
			init.setParentProcInstId(inst.getParentInstId());
			init.setProcDefKey(inst.getProcDefKey());
		}
		init.setNodeId(start == null ? null : start.getNodeId());
		init.setNodeType(NodeType.START.getKey());
		// The start step sits on the main line, is saved as complete and has no incoming link.
		init.setToken(MAIN_TOKEN);
		init.setExecType(BpmExecPo.EXEC_TYPE_NORMAL);
		init.setStatus(BpmExecPo.EXEC_STATUS_COMPLETE);
		init.setCreateBy(currentUser(instId));
		init.setCreateTime(new Date());
		bpmExecDao().create(init);
		return init;
	}

	/** 流程实例：已保存的，或（启动中尚未保存时）本次命令带着的。 */
	private BpmInstPo instance(String instId) {
		if (StringUtil.isEmpty(instId)) {
			return null;
		}
		// While an instance is starting, its record may not be saved yet. The command's
		// "processInstance" transit variable then supplies it; a value of any other type is
		// ignored.
		BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).getBpmInstById(instId);
		if (inst == null) {
			ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
			Object transit = cmd == null ? null : cmd.getTransitVars("processInstance");
			if (transit instanceof BpmInstPo) {
				inst = (BpmInstPo) transit;
			}
		}
		return inst;
	}

	private String currentUser(String instId) {
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		// An empty user on the command falls back to the logged-in user from the web context.
		if (cmd != null && StringUtil.isNotEmpty(cmd.getCurUser())) {
			return cmd.getCurUser();
		}
		return ContextUtil.getCurrentUserId();
	}

	private void save(BpmExecPo exec, List<BpmExecPo> sources) {
		// The step row is written before its links, which refer to its id. Null sources are
		// skipped, so a null-only or empty list saves a step with no incoming link.
		bpmExecDao().create(exec);
		for (BpmExecPo source : sources) {
			if (source == null) {
				continue;
			}
			BpmExecSeqPo seq = new BpmExecSeqPo();
			seq.setId(UniqueIdUtil.getId());
			seq.setSrcProcExecId(source.getId());
			seq.setTargetExecId(exec.getId());
			bpmExecSeqRepository().newInstance(seq).create();
		}
	}

	/** 任务已不在待办里的已入栈步骤置为完成（并行分支汇合前办完的任务等）。 */
	private void completeFinished(String instId) {
		// Both status values are passed as parameters. There is no node filter, so the update
		// covers the whole instance.
		bpmExecDao().updateByKey("completeFinished", b().a("instId", instId)
				.a("init", BpmExecPo.EXEC_STATUS_INIT).a("complete", BpmExecPo.EXEC_STATUS_COMPLETE).p());
	}

	private void completeOpen(String instId, String nodeId, String token) {
		// A null nodeId or token is passed through as is; pop's contract treats a null token as
		// matching any branch.
		bpmExecDao().updateByKey("completeOpenAtNode", b().a("instId", instId).a("nodeId", nodeId).a("token", token)
				.a("init", BpmExecPo.EXEC_STATUS_INIT).a("complete", BpmExecPo.EXEC_STATUS_COMPLETE).p());
	}

	private void setStatus(List<String> ids, Short status) {
		bpmExecDao().updateByKey("updateStatusByIds", b().a("ids", ids).a("status", status).p());
	}

	private void delExecs(List<String> ids) {
		// An empty list returns early, so no delete runs with an empty id list.
		if (ids.isEmpty()) {
			return;
		}
		// Links touching these steps are deleted before the steps themselves.
		bpmExecSeqRepository().newInstance().delByExecIds(ids);
		bpmExecDao().deleteByKey("delByIds", b().a("ids", ids).p());
	}
}
