/*
 * Keeps the platform's own pending-task rows in step with the workflow engine's tasks, and acts as
 * the domain object behind create, assign, delete, lock, suspend and add-signer operations. Engine
 * callbacks reach createAndAssignUser, which saves the row, swaps delegators for their agents,
 * records candidates, fires notification or no-executor events, and pushes an execution event.
 * addSignTask adds voters to a running countersign node by raising the engine's multi-instance
 * counters and writing new vote rows. Collaborator beans are looked up lazily through AppUtil and
 * cached in fields, and most row reads are wrapped in setForUpdate/removeForUpdate pairs so the
 * row is locked while it is read.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.PrivilegeMode;
import com.lc.ibps.bpmn.api.constant.TemplateType;
import com.lc.ibps.bpmn.api.constant.VoteResult;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.NoExecutorEvent;
import com.lc.ibps.bpmn.api.event.NoExecutorModel;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.dao.ActTaskQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.service.ActTaskService;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.NotifyUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 *
 * 描述：流程待办任务 处理实现类
 * </pre>
 *
 */
@Transactional
@Scope("prototype")
public class BpmTask extends AbstractDomain<String, BpmTaskPo> {
	/**
	 * Each collaborator field starts null and is filled by the matching accessor below on first
	 * use, so code in this class should call the accessor, not the field.
	 */
	private BpmTaskDao bpmTaskDao;

	private BpmTaskQueryDao bpmTaskQueryDao;

	private IBpmDefineReader bpmDefineReader;

	private BpmTaskRepository bpmTaskRepository;

	private BpmInstRepository bpmInstRepository;

	private BpmTaskSignRepository bpmTaskSignRepository;

	private BpmTaskAssignRepository bpmTaskAssignRepository;

	private BpmExecRepository bpmExecRepository;

	private BpmApproveRepository bpmApproveRepository;

	private BpmTaskChangeRepository bpmTaskChangeRepository;

	private ActTaskQueryDao actTaskQueryDao;

	private ActTaskService actTaskService;

	private NatProInstService natProInstService;

	private BpmIdentityExtractService bpmIdentExtractService;

	private IPartyUserService partyUserService;

	/**
	 * Lazy lookup: the first call fetches the bean from the application context, and later calls
	 * on the same instance reuse the cached reference.
	 */
	private BpmTaskDao bpmTaskDao() {
		if (bpmTaskDao == null) {
			bpmTaskDao = AppUtil.getBean(BpmTaskDao.class);
		}
		return bpmTaskDao;
	}

	private BpmTaskQueryDao bpmTaskQueryDao() {
		if (bpmTaskQueryDao == null) {
			bpmTaskQueryDao = AppUtil.getBean(BpmTaskQueryDao.class);
		}
		return bpmTaskQueryDao;
	}

	private IBpmDefineReader bpmDefineReader() {
		if (bpmDefineReader == null) {
			bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		}
		return bpmDefineReader;
	}

	private BpmTaskRepository bpmTaskRepository() {
		if (bpmTaskRepository == null) {
			bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		}
		return bpmTaskRepository;
	}

	private BpmInstRepository bpmInstRepository() {
		if (bpmInstRepository == null) {
			bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		}
		return bpmInstRepository;
	}

	private BpmTaskSignRepository bpmTaskSignRepository() {
		if (bpmTaskSignRepository == null) {
			bpmTaskSignRepository = AppUtil.getBean(BpmTaskSignRepository.class);
		}
		return bpmTaskSignRepository;
	}

	private BpmTaskAssignRepository bpmTaskAssignRepository() {
		if (bpmTaskAssignRepository == null) {
			bpmTaskAssignRepository = AppUtil.getBean(BpmTaskAssignRepository.class);
		}
		return bpmTaskAssignRepository;
	}

	private ActTaskQueryDao actTaskQueryDao() {
		if (actTaskQueryDao == null) {
			actTaskQueryDao = AppUtil.getBean(ActTaskQueryDao.class);
		}
		return actTaskQueryDao;
	}

	private ActTaskService actTaskService() {
		if (actTaskService == null) {
			actTaskService = AppUtil.getBean(ActTaskService.class);
		}
		return actTaskService;
	}

	private NatProInstService natProInstService() {
		if (natProInstService == null) {
			natProInstService = AppUtil.getBean(NatProInstService.class);
		}
		return natProInstService;
	}

	private BpmIdentityExtractService bpmIdentExtractService() {
		if (bpmIdentExtractService == null) {
			bpmIdentExtractService = AppUtil.getBean(BpmIdentityExtractService.class);
		}
		return bpmIdentExtractService;
	}

	private BpmExecRepository bpmExecRepository() {
		if (bpmExecRepository == null) {
			bpmExecRepository = AppUtil.getBean(BpmExecRepository.class);
		}
		return bpmExecRepository;
	}

	private BpmApproveRepository bpmApproveRepository() {
		if (bpmApproveRepository == null) {
			bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);
		}
		return bpmApproveRepository;
	}

	private IPartyUserService partyUserService() {
		if (partyUserService == null) {
			partyUserService = AppUtil.getBean(IPartyUserService.class);
		}
		return partyUserService;
	}

	private BpmTaskChangeRepository bpmTaskChangeRepository() {
		if (bpmTaskChangeRepository == null) {
			bpmTaskChangeRepository = AppUtil.getBean(BpmTaskChangeRepository.class);
		}
		return bpmTaskChangeRepository;
	}

	// internal method of abstract class, and do NOT call it in other place.
	@Override
	protected void init() {

	}

	/**
	 * Hands the base class the write DAO, fetched lazily, so inherited create, update and delete
	 * calls have a DAO to act on.
	 */
	@Override
	protected IDao<String, BpmTaskPo> getInternalDao() {
		return bpmTaskDao();
	}

	@Override
	protected IQueryDao<String, BpmTaskPo> getInternalQueryDao() {
		return bpmTaskQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Fixed cache name that this domain reports for its running-task data.
		return "ibps.bpm.running";
	}

	/**
	 * 根据TaskId删除。
	 *
	 * @param taskList
	 */
	public void delByRelateTaskId(List<BpmTaskPo> taskList) {
		// A null or empty list is a no-op, so callers need not check first.
		if (BeanUtils.isEmpty(taskList)) {
			return;
		}
		for (BpmTaskPo task : taskList) {
			// Each element's own id is passed as the relate-task id, so the lookup in delByTask
			// must match on that value.
			delByRelateTaskId(task.getId());
		}
	}

	/**
	 * 根据TaskId删除。
	 *
	 * @param relateTaskId
	 */
	public void delByRelateTaskId(String relateTaskId) {
		// 删除指定执行人。
		bpmTaskAssignRepository().newInstance().delByTask(relateTaskId);
		// 删除任务表。
		this.delByTask(relateTaskId);
	}

	/**
	 * 根据taskId删除
	 *
	 * @param taskId
	 */
	private void delByTask(String taskId) {
		// Finds the pending-task row linked to the given engine task id, not by the row's primary
		// key.
		BpmTaskPo po = bpmTaskRepository().getByRelateTask(taskId);
		// With no matching row nothing is deleted, so deleting an already removed task is
		// harmless.
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		// Deletes by the row's own primary key, found through the relate-task lookup above.
		this.delete(po.getId());
	}

	/**
	 * 创建代办并分配用户。
	 *
	 * @param curUserId
	 * @param delegateTask
	 * @param identityList
	 * @param agentIdentityMap
	 */
	public void createAndAssignUser(BpmDelegateTask delegateTask, List<BpmIdentity> identityList, String curUserId, Map<String, List<BpmIdentity>> agentIdentityMap) {
		// 创建待办。
		BpmTaskPo task = (BpmTaskPo) BpmUtil.convertTask(delegateTask);
		// The converted task must be set as this domain's data before create() persists it;
		// assignUser below then works on the same object.
		setData(task);
		create();
		// Has to run before assignUser, because assignUser reads the assign identity list built
		// here to decide who gets notified.
		setAgentIdentity(task, agentIdentityMap, identityList);
		// 分配人员。
		assignUser(delegateTask, task, identityList, curUserId);

		// 创建委托任务变动记录
		bpmTaskChangeRepository().newInstance().assign(task, agentIdentityMap);

		// 推送执行事件
		BpmExec bpmExec = bpmExecRepository().newInstance();
		// Pushed last, after the row, candidates and change records exist.
		bpmExec.push(delegateTask, task);
	}

	/**
	 * 用代理人替换被代理人，设置任务的分配人员。
	 *
	 * @param agentIdentityMap
	 * @param identityList
	 */
	private void setAgentIdentity(BpmTaskPo bpmTask, Map<String, List<BpmIdentity>> agentIdentityMap, List<BpmIdentity> identityList) {
		// Without agents the assign identity list stays unset, and assignUser then notifies the
		// users expanded from the original identities.
		if (BeanUtils.isEmpty(agentIdentityMap) || BeanUtils.isEmpty(bpmTask)) {
			return;
		}

		List<BpmIdentity> result = new ArrayList<>();
		Set<Map.Entry<String, List<BpmIdentity>>> entrySet = agentIdentityMap.entrySet();

		// Expands groups and other identity kinds in the original list into individual users,
		// which is what the delegator ids are compared against.
		List<BpmIdentity> userList = bpmIdentExtractService().extractBpmIdentity(identityList);

		// Defaults to false, meaning delegators are hidden and only their agents receive the task.
		boolean delegatorVisible = AppUtil.getProperty("bpm.delegator.visible", Boolean.class, false);
		for (Map.Entry<String, List<BpmIdentity>> entry : entrySet) {
			// When delegators are hidden, every user whose id equals the map key is removed; when
			// visible, both delegator and agents stay.
			if (!delegatorVisible) {
				Iterator<BpmIdentity> iterator = userList.iterator();

				while (iterator.hasNext()) {
					BpmIdentity bpmIdentity = iterator.next();
					if (entry.getKey().equals(bpmIdentity.getId())) {
						iterator.remove();
					}
				}
			}
			// Agents are collected for every entry regardless of the visibility setting.
			result.addAll(entry.getValue());
		}
		// Agents are expanded the same way, then the remaining original users are appended after
		// them.
		List<BpmIdentity> list = bpmIdentExtractService().extractBpmIdentity(result);
		list.addAll(userList);
		// Deduplicates by id; since users follow agents in the list, a user who is also an agent
		// keeps the user's identity object. Example: users [A,B], map {A:[C]}, hidden delegators
		// give the final set {B,C} in HashMap order.
		Map<String, BpmIdentity> tmp = new HashMap<>();
		for(BpmIdentity bpmIdentity : list) {
			tmp.put(bpmIdentity.getId(), bpmIdentity);
		}
		bpmTask.setAssignIdentityList(new ArrayList<>(tmp.values()));
	}

	/**
	 * 分配用户并且发通知消息。
	 *
	 * @param delegateTask
	 * @param identityList
	 * @param curUserId
	 */
	public void assignUser(BpmDelegateTask delegateTask, List<BpmIdentity> identityList, String curUserId) {
		// 获取bpmTask
		bpmTaskRepository().setForUpdate();
		// The task row is read under a row lock, and the lock flag is cleared straight after so
		// later reads from the shared repository are not locked.
		BpmTaskPo bpmTask = bpmTaskRepository().getByRelateTask(delegateTask.getId());
		bpmTaskRepository().removeForUpdate();
		if (BeanUtils.isEmpty(bpmTask)) {
			// Assigning to a task with no pending row is an error rather than a silent no-op.
			throw new BaseException("任务【ID:" + delegateTask.getId() + "|Name:" + delegateTask.getName() + "】不存在！");
		}

		this.assignUser(delegateTask, bpmTask, identityList, curUserId);
	}

	/**
	 * 分配人员。
	 *
	 * @param delegateTask
	 * @param bpmTask
	 * @param identityList
	 * @param curUserId		当前用户ID
	 */
	private void assignUser(BpmDelegateTask delegateTask, BpmTaskPo bpmTask, List<BpmIdentity> identityList, String curUserId) {
		// Records whether anyone was assigned, so later consumers of this task can tell an
		// unassigned task from an assigned one.
		bpmTask.setIdentityEmpty(BeanUtils.isEmpty(identityList));
		// 1.没有人员时只添加任务。
		if (BeanUtils.isEmpty(identityList)) {
			// With no identities the task is still registered in the context, but no candidates
			// are stored, no notification is sent and skip handling is not run.
			BpmnContextUtil.addTask(bpmTask);
			return;
		}

		Map<String, Object> vars = delegateTask.getVariables();

		// 2.收集任务分配的信息。
		ActionCmd cmd = BpmnContextUtil.getActionCmd(bpmTask.getProcInstId());
		ActionType actionType = ActionType.APPROVE;
		String actionName = "start";
		String opinion = "";
		if (cmd instanceof IbpsTaskFinishCmd) {
			IbpsTaskFinishCmd finishCmd = (IbpsTaskFinishCmd) cmd;
			actionType = finishCmd.getActionType();
			actionName = finishCmd.getActionName();
			opinion = finishCmd.getApprovalOpinion();
		}

		// 3.分配任务。
		bpmTask.setIdentityList(identityList);
		// Persists the candidate rows for this task from the identity list.
		bpmTaskAssignRepository().newInstance().addCandidate(bpmTask, identityList);

		// 4.1.添加全局任务。
		BpmnContextUtil.addTask(bpmTask);

		// 4.2.触发消息通知。
		List<Map<String, String>> userList = bpmIdentExtractService().extractUser(identityList);
		List<BpmIdentity> assignIdentityList = bpmTask.getAssignIdentityList();
		if(BeanUtils.isNotEmpty(assignIdentityList)) {
			userList = trans(assignIdentityList);
		}
		// 没有人员的时候触发，无人任务。
		publishIdentityListWhenEmpty(bpmTask, identityList, userList);

		// 处理任务跳过。
		BpmUtil.setTaskSkip(bpmTask, curUserId);
		// 任务撤回以及跳过的时候不发送通知
		if (!ActionType.REVOKE.equals(actionType) && !bpmTask.getSkipResult().isSkipTask()) {
			NotifyTaskModel notifyTaskModel = NotifyTaskModel.getNotifyModel(bpmTask.getTaskId(), bpmTask.getBpmnInstId(), bpmTask.getProcInstId(), bpmTask.getSubject(),
					bpmTask.getNodeId(), bpmTask.getName(), bpmTask.getBpmnDefId(), vars, userList, actionType, actionName, opinion);

			// 消息通知
			NotifyUtil.publishNotifyEvent(notifyTaskModel);
		}
	}

	/**
	 * Turns identities into the map shape the notification model expects; a null or empty input
	 * yields null, not an empty list.
	 */
	private List<Map<String, String>> trans(List<BpmIdentity> userList) {
		if (BeanUtils.isEmpty(userList)) {
			return null;
		}
		List<Map<String, String>> results = new ArrayList<>();
		for (BpmIdentity bpmIdentity : userList) {
			// Null entries are skipped instead of producing an empty map.
			if (BeanUtils.isEmpty(bpmIdentity)) {
				continue;
			}
			Map<String, String> map = new HashMap<>();
			map.put("id", bpmIdentity.getId());
			map.put("type", bpmIdentity.getType());
			map.put("name", bpmIdentity.getName());
			// The mail address is keyed by the MAIL message type's value rather than a literal
			// key, so it lines up with that message type.
			map.put(MessageType.MAIL.getValue(), bpmIdentity.getEmail());
			map.put("mobile", bpmIdentity.getMobile());
			map.put("wcAccount", bpmIdentity.getWcAccount());
			results.add(map);
		}
		return results;
	}

	/**
	 * 在人员列表为空时发布事件。
	 *
	 * @param bpmTask
	 * @param list
	 * @param users
	 */
	private void publishIdentityListWhenEmpty(IBpmTask bpmTask, List<BpmIdentity> list, List<Map<String, String>> users) {
		// Any non-empty recipient list suppresses the event, and a null list counts as empty.
		if (BeanUtils.isNotEmpty(users)) {
			return;
		}
		NoExecutorModel noExcutor = NoExecutorModel.getNoExecutorModel(bpmTask.getTaskId(), bpmTask.getBpmnInstId(), bpmTask.getSubject(), bpmTask.getNodeId(), bpmTask.getName(),
				bpmTask.getBpmnDefId());

		noExcutor.setIdentifyList(list);

		NoExecutorEvent ev = new NoExecutorEvent(noExcutor);
		AppUtil.publishEvent(ev);
	}

	/**
	 * 加签。
	 *
	 * @param curUser
	 * @param isSuper
	 * @param taskId
	 * @param aryUsers
	 * @param messageTypes
	 * @param addReason
	 * @return
	 */
	public ResultMessage addSignTask(String curUser, Boolean isSuper, String taskId, String[] aryUsers, String[] messageTypes, String addReason) {
		// A null or empty user array fails early before any task or engine lookup.
		if (aryUsers == null || aryUsers.length == 0) {
			return ResultMessage.getFail("没有指定执行人!");
		}
		IBpmTask bpmTask = bpmTaskRepository().get(taskId);

		String bpmnTaskId = bpmTask.getTaskId();
		// The pending-task row stores the engine task id, which is needed to load the engine task
		// and its definition key.
		ActTaskPo actTask = actTaskQueryDao().get(bpmnTaskId);

		IBpmNodeDefine nodeDef = bpmDefineReader().getNode(bpmTask.getProcDefId(), actTask.getTaskDefKey());
		// Adding signers only makes sense on a countersign node; any other node type returns a
		// failure message.
		if (!(nodeDef instanceof SignNodeDefine)) {
			return ResultMessage.getFail("当前节点不是会签节点!");
		}
		SignNodeDefine signNodeDef = (SignNodeDefine) nodeDef;

		String actInstId = actTask.getProcInstId();
		String executionId = actTask.getExecutionId();
		String nodeId = nodeDef.getNodeId();
		String instId = bpmTask.getProcInstId();
		// 取个会签数据
		bpmTaskSignRepository().setForUpdate();
		// First looks for a vote row belonging to the current user on this task.
		BpmTaskSignPo taskSignPo = bpmTaskSignRepository().getByTaskId(taskId, curUser);
		bpmTaskSignRepository().removeForUpdate();
		// Running change records for the task; they are used below when the current user is not
		// the voter on record.
		List<Map<String, String>> changeUser = bpmTaskChangeRepository().findUserByTask(taskId, "running");
		String oid = null;
		// If the current user has no vote row, the first change record with a non-empty id
		// supplies an oid value, and the vote row is looked up under that value instead.
		if (BeanUtils.isEmpty(taskSignPo)) {
			for (Map<String, String> map : changeUser) {
				if (BeanUtils.isNotEmpty(map.get("id"))) {
					oid = map.get("oid");
					bpmTaskSignRepository().setForUpdate();
					taskSignPo = bpmTaskSignRepository().getByTaskId(taskId, oid);
					bpmTaskSignRepository().removeForUpdate();
					break;
				}
			}
		}

		// 如果是特权，则从任务ID取个会签数据吧
		boolean hasPrivilege = isSuper;
		if (hasPrivilege && BeanUtils.isEmpty(taskSignPo)) {
			bpmTaskSignRepository().setForUpdate();
			List<BpmTaskSignPo> list = bpmTaskSignRepository().findByTaskId(taskId);
			bpmTaskSignRepository().removeForUpdate();
			if (list.size() > 0) {
				taskSignPo = list.get(0);
			}
		}
		if (BeanUtils.isEmpty(taskSignPo)) {
			return ResultMessage.getFail("没有会签数据!");
		}
		// 根据实例、节点、批次取出所有会签数据
		List<BpmTaskSignPo> signDataList = bpmTaskSignRepository().getVoteByInstNode(instId, nodeId, taskSignPo.getBatch());
		if (BeanUtils.isEmpty(signDataList)) {
			return ResultMessage.getFail("没有会签数据!");
		}

		// 判断指定用户是否已存在会签数据里，如果存在，则去除
		List<BpmIdentity> users = getCanAddUsers(signDataList, aryUsers);
		// 如果有指定用户已存在，则跳出
		if (BeanUtils.isEmpty(users) || users.size() < aryUsers.length) {
			return ResultMessage.getFail("指定的人员已存在!");
		}
		int userAmount = users.size();

		// 增加nrOfInstances
		Integer nrOfInstances = (Integer) natProInstService().getVariable(executionId, "nrOfInstances");
		if (nrOfInstances != null) {
			natProInstService().setVariable(executionId, "nrOfInstances", nrOfInstances + userAmount);
		}
		if (signNodeDef.isParallel()) {
			// New loop indices continue after the existing ones. Example: with 3 instances and 2
			// added users, indices 3 and 4 are used and the total becomes 5.
			Integer loopCounter = nrOfInstances - 1;
			// 增加nrOfActiveInstances
			Integer nrOfActiveInstances = (Integer) natProInstService().getVariable(executionId, "nrOfActiveInstances");
			// The active count must grow too, or the parallel node could treat itself as finished
			// before the new tasks are voted on.
			natProInstService().setVariable(executionId, "nrOfActiveInstances", nrOfActiveInstances + userAmount);

			// One domain instance is reused; setData before each create makes every iteration
			// insert its own row.
			BpmTaskSign bpmTaskSignDomain = bpmTaskSignRepository().newInstance();
			for (int i = 0; i < userAmount; i++) {
				BpmIdentity bpmIdentity = users.get(i);
				// 并行会签，为每个加签人创建新任务
				ActTaskPo newActTask = actTaskService().createTask(taskId, bpmIdentity.getId());
				String newExecutionId = newActTask.getExecutionId();

				Integer index = loopCounter + i + 1;
				// 设置loopCounter
				natProInstService().setVariableLocal(newExecutionId, "loopCounter", index);
				// 设置assignee
				natProInstService().setVariableLocal(newExecutionId, "assignee", bpmIdentity);
				// 向投票表添加新的数据
				BpmTaskSignPo signData = new BpmTaskSignPo();
				signData.setId(UniqueIdUtil.getId());
				signData.setDefId(newActTask.getProcDefId());
				signData.setInstId(instId);
				signData.setActInstId(actInstId);
				signData.setNodeId(nodeId);
				signData.setTaskId(newActTask.getId());
				signData.setQualifiedId(bpmIdentity.getId());
				signData.setCreateTime(new Date());
				// New votes start with the NO result key and reuse the originating vote row's
				// batch, so they are counted with that batch's vote.
				signData.setVoteResult(VoteResult.NO.getKey());
				signData.setIndex(index.shortValue());
				signData.setBatch(taskSignPo.getBatch());

				bpmTaskSignDomain.setData(signData);
				bpmTaskSignDomain.create();

				if (BeanUtils.isNotEmpty(messageTypes)) {
					// The pending-task row for the new engine task is loaded so each requested
					// message type can be sent about it.
					BpmTaskPo task = bpmTaskRepository().get(newActTask.getId());

					for (String notifyType : messageTypes) {
						NotifyUtil.notify(task, addReason, bpmIdentity.getId(), notifyType, TemplateType.BPM_ADD_SIGN_TASK.getKey(), curUser);
					}
				}
			}
		} else {
			// In sequential mode no task is created here; the users are appended to the node's
			// signUsers_ list variable instead.
			String varName = "signUsers_" + nodeId;
			List<BpmIdentity> addList = new ArrayList<BpmIdentity>();

			BpmTaskSign bpmTaskSignDomain = bpmTaskSignRepository().newInstance();
			for (int i = 0; i < userAmount; i++) {
				// Same index rule as the parallel branch: the first added user gets the old
				// instance total as its index.
				Integer index = nrOfInstances + i;

				BpmIdentity bpmIdentity = users.get(i);

				BpmTaskSignPo signData = new BpmTaskSignPo();
				signData.setId(UniqueIdUtil.getId());
				signData.setDefId(actTask.getProcDefId());
				signData.setInstId(instId);
				signData.setActInstId(actInstId);
				signData.setNodeId(nodeId);
				// The task id is left empty because no engine task exists yet for a queued
				// sequential signer.
				signData.setTaskId("");
				signData.setQualifiedId(bpmIdentity.getId());
				signData.setCreateTime(new Date());
				signData.setVoteResult(VoteResult.NO.getKey());
				signData.setIndex(index.shortValue());
				signData.setBatch(taskSignPo.getBatch());

				bpmTaskSignDomain.setData(signData);
				bpmTaskSignDomain.create();

				addList.add(bpmIdentity);
			}
			// 添加的人员列表
			List<BpmIdentity> list = (List<BpmIdentity>) natProInstService().getVariable(executionId, varName);
			// Added users go to the end of the existing list, after everyone already queued.
			list.addAll(addList);
			natProInstService().setVariable(executionId, varName, list);

		}

		// The engine task and added users travel back to the caller as variables on the success
		// message.
		ResultMessage rtnMessage = ResultMessage.getSuccess("补签成功!");
		rtnMessage.addVariable("actTask", actTask);
		rtnMessage.addVariable("users", users);

		// 设置加签特权
		if (StringUtil.isEmpty(oid)) {
			bpmTaskSignRepository().newInstance().setPrivilege(taskId, PrivilegeMode.ALLOW_ADD_SIGN.getKey(), isSuper, curUser);
		} else {
			bpmTaskSignRepository().newInstance().setPrivilege(taskSignPo, PrivilegeMode.ALLOW_ADD_SIGN.getKey());
		}

		// 添加日志
		saveLog(bpmTask, BpmOperTypeEnum.ADD_SIGN, addReason, curUser, users);

		// 任务推送
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(taskId);
		return rtnMessage;
	}

	/**
	 * 添加日志
	 * 
	 * @param bpmTask   已执行任务
	 * @param operType  操作类型
	 * @param addReason 补签原因
	 * @param curUser   当前用户
	 * @param users     涉及人员
	 */
	private void saveLog(IBpmTask bpmTask, BpmOperTypeEnum operType, String addReason, String curUser, List<BpmIdentity> users) {
		// Builds content like "补签原因：r；人员名单：U1、U2".
		StringBuilder builder = new StringBuilder();
		builder.append("补签原因：").append(addReason).append("；");
		builder.append("人员名单：");
		for (BpmIdentity bpmIdentity : users) {
			APIResult<PartyUserPo> userResult = partyUserService().get(bpmIdentity.getId());
			if (userResult.isSuccess()) {
				PartyUserPo user = userResult.getData();
				if (BeanUtils.isNotEmpty(user)) {
					builder.append(user.getFullname()).append("、");
				}
			} else {
				// A failed user lookup throws with the service's cause, ending the add-sign call.
				throw new BaseException(userResult.getCause());
			}
		}
		// The builder is never empty here, so the last character is always cut: normally the
		// trailing "、", but with no names found it is the colon of the label.
		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
		// The log entry is attributed to the current user, not to any user that was added.
		BpmOperLogPo po = BpmOperLogBuilder.build(bpmTask, operType, curUser);
		po.setContent(builder.toString());
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * 获得可以添加签核的用户。
	 *
	 * @param list
	 * @param aryUsers
	 * @return
	 */
	private List<BpmIdentity> getCanAddUsers(List<BpmTaskSignPo> list, String[] aryUsers) {
		// A requested user counts as present when they are the qualified voter of a row, or, for
		// tasks with running change records, when they are one of the recorded users.
		List<BpmIdentity> rtnList = new ArrayList<BpmIdentity>();
		List<String> userList = new ArrayList<String>();
		String taskId = null;
		for (BpmTaskSignPo signData : list) {
			taskId = signData.getTaskId();
			List<Map<String, String>> changeUser = bpmTaskChangeRepository().findUserByTask(taskId, "running");
			if (BeanUtils.isNotEmpty(changeUser)) {
				for (Map<String, String> map : changeUser) {
					if (BeanUtils.isNotEmpty(map.get("id"))) {
						userList.add(map.get("id"));
					}
				}
			} else {
				// Change records replace the qualified id entirely, so a delegator whose task
				// moved to an agent is not treated as present.
				userList.add(signData.getQualifiedId());
			}
		}
		for (String userId : aryUsers) {
			if (!userList.contains(userId)) {
				// Each requested user not yet present becomes a user identity, in the order given.
				BpmIdentity identity = DefaultBpmIdentity.getIdentityByUserId(userId);
				rtnList.add(identity);
			}
		}
		return rtnList;
	}

	/**
	 * 锁定待办。
	 */
	public void lock() {
		// Locks under the lock user already set on this domain's data, so the caller must set it
		// before calling.
		lockOrUnlock(getId(), getData().getLockUser(), BpmTaskPo.LOCK);
		saveLog(BpmOperTypeEnum.LOCK);
	}

	/**
	 * 解锁待办。
	 */
	public void unlock() {
		// Unlocking writes "0" as the lock user.
		lockOrUnlock(getId(), "0", BpmTaskPo.UNLOCK);
		saveLog(BpmOperTypeEnum.UNLOCK);
	}

	private void lockOrUnlock(String id, String lockUser, Integer status) {
		// Runs the named update statement lockById with id, lock user and state, without reloading
		// this domain's data.
		this.update("lockById", id, b().a("id", id).a("lockUser", lockUser).a("lockState", status).p());
		// 任务推送
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(id);
	}

	/**
	 * The operator recorded is the lock user on the loaded data, which lockOrUnlock does not
	 * change.
	 */
	private void saveLog(BpmOperTypeEnum operType) {
		BpmOperLogPo po = BpmOperLogBuilder.build(getData(), operType, getData().getLockUser());
		BpmUtil.createBpmOperLog(po);
	}

	/**
	 * 根据流程实例删除。
	 *
	 * @param instList
	 */
	public void delByInst(List<String> instList) {
		// Removes every pending row belonging to the given instances, one delete per row.
		List<BpmTaskPo> list = bpmTaskRepository().findByInst(instList);
		for (BpmTaskPo bpmTaskPo : list) {
			delete(bpmTaskPo.getId());
		}
	}

	/**
	 * 根据父Id删除任务。
	 *
	 * @param parentId
	 */
	public void delByParentId(String parentId) {
		// Removes each pending row whose parent is the given id, one by one.
		List<BpmTaskPo> list = bpmTaskRepository().findByParent(parentId);
		for (BpmTaskPo bpmTaskPo : list) {
			delete(bpmTaskPo.getId());
		}
	}

	/**
	 * 创建任务。
	 *
	 * @param instance
	 */
	public void createTask(IBpmProcInst instance) {
		ActTaskPo actTask = new ActTaskPo();

		actTask.setId(UniqueIdUtil.getId());
		actTask.setRev(1);
		actTask.setExecutionId(instance.getBpmnInstId());
		actTask.setProcInstId(instance.getBpmnInstId());
		actTask.setAssignee(instance.getCreateBy());
	}

	/**
	 * 通过流程实例与节点定义Id删除任务。
	 *
	 * @param procInstId   流程实例Id。
	 * @param targetNodeId 节点定义Id。
	 */
	public void delByInstIdExecNodeId(String procInstId, String targetNodeId) {
		// 获取任务Id集合。
		List<String> taskIds = bpmExecRepository().findBehandTaskIds(procInstId, targetNodeId, true);
		if (BeanUtils.isEmpty(taskIds)) {
			return;
		}

		// Both domain objects are created once and reused for every task id.
		BpmTaskAssign bpmTaskAssign = bpmTaskAssignRepository().newInstance();
		BpmTaskSign bpmTaskSign = bpmTaskSignRepository().newInstance();
		for (String taskId : taskIds) {
			// For each task the pending row, assignee rows and vote rows are removed together.
			delByTask(taskId);
			bpmTaskAssign.delByTask(taskId);
			bpmTaskSign.delByTask(taskId);
		}
	}

	/**
	 * Sets the given users as assignees of each plain task, unlocks it and adds them to its
	 * approval record; missing tasks and countersign tasks are skipped, collected and reported at
	 * the end.
	 */
	public void assignee(String[] taskIdArr, String[] userIdArr) {
		if (BeanUtils.isEmpty(taskIdArr)) {
			throw new RuntimeException("指定执行人失败，任务ID为空！");
		}
		if (BeanUtils.isEmpty(userIdArr)) {
			throw new RuntimeException("指定执行人失败，人员ID为空！");
		}
		BpmTaskPo po = null;
		boolean isSign = false;

		StringBuilder taskMsg = new StringBuilder();
		StringBuilder signMsg = new StringBuilder();
		BpmApprovePo bpmApprovePo = null;
		BpmTaskAssign bpmTaskAssign = bpmTaskAssignRepository().newInstance();
		for (String taskId : taskIdArr) {
			po = bpmTaskRepository().get(taskId);
			if (BeanUtils.isEmpty(po)) {
				taskMsg.append("【").append(taskId).append("】");
				continue;
			}
			
			// Countersign tasks are refused here, because their users are tracked in vote rows.
			isSign = bpmTaskSignRepository().isSign(taskId);
			if (isSign) {
				signMsg.append("【").append(po.getName()).append("】");
				continue;
			}
			
			// 添加指定执行人
			bpmTaskAssign.addAssign(po, userIdArr);
			// 解锁
			lockOrUnlock(taskId, "0", BpmTaskPo.UNLOCK);
			// 更新执行人列表
			bpmApproveRepository().setForUpdate();
			// The approval record is read under a row lock; a task without one gets assignees but
			// no approval update.
			bpmApprovePo = bpmApproveRepository().getByTaskId(taskId, null);
			bpmApproveRepository().removeForUpdate();
			if (BeanUtils.isEmpty(bpmApprovePo)) {
				continue;
			}
			updateApprove(bpmApprovePo, userIdArr);
		}
		StringBuilder resultMsg = new StringBuilder();
		if (taskMsg.length() > 0) {
			resultMsg.append(taskMsg).append("任务不存在！");
		}
		if (signMsg.length() > 0) {
			resultMsg.append(signMsg).append("会签任务不支持指定执行人，如需变更请使用会签特权补签！");
		}
		// The error is thrown only after every valid task in the array has already been processed.
		if (resultMsg.length() > 0) {
			throw new RuntimeException(resultMsg.toString());
		}
		
		// The change event is published only when every task id succeeded.
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(taskIdArr);
	}

	private void updateApprove(BpmApprovePo bpmApprovePo, String[] userIdArr) {
		// When the stored value is a JSON array, new users are merged in; otherwise it is replaced
		// by an array holding only the given users.
		String qualfieds = bpmApprovePo.getQualfieds();
		if (JacksonUtil.isJsonArray(qualfieds)) {
			List<Map> jsonArray = JacksonUtil.getDTOList(qualfieds, Map.class);
			for (String id : userIdArr) {
				boolean isExist = false;
				for (int i = 0, len = jsonArray.size(); i < len; i++) {
					Map json = jsonArray.get(i);
					// A user is a duplicate only if an entry matches both the id and the
					// "employee" type. Example: [{u1,employee}] with users u1,u2 adds only u2.
					if (MapUtil.getString(json, "id").equals(id) && MapUtil.getString(json, "type").equals("employee")) {
						isExist = true;
						break;
					}
				}
				
				if (isExist) {
					continue;
				}
				
				Map<String, Object> jsonObject = new HashMap<>();
				jsonObject.put("id", id);
				jsonObject.put("type", "employee");
				jsonArray.add(jsonObject);
			}
			
			bpmApprovePo.setQualfieds(JacksonUtil.toJsonString(jsonArray));
		} else {
			List<Map<String, Object>> jsonArray = new ArrayList<>();
			for (String id : userIdArr) {
				Map<String, Object> jsonObject = new HashMap<>();
				jsonObject.put("id", id);
				jsonObject.put("type", "employee");
				jsonArray.add(jsonObject);
			}
			bpmApprovePo.setQualfieds(JacksonUtil.toJsonString(jsonArray));
		}
		// The edited record is wrapped in a new approval domain so its update path writes it.
		BpmApprove bpmApproveDomain = bpmApproveRepository().newInstance(bpmApprovePo);
		bpmApproveDomain.update();
	}

	/**
	 * 更新任务
	 * 
	 * @param processInstId 流程实例ID
	 * @param state         更新状态
	 */
	private void updateStatusByBpmnInstanceId(String processInstId, int state) {
		// Page is set to null so the query returns every matching row instead of one page.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("BPMN_INST_ID_", processInstId, processInstId, QueryOP.EQUAL);
		bpmTaskRepository().setForUpdate();
		List<BpmTaskPo> list = bpmTaskRepository().query(queryFilter);
		bpmTaskRepository().removeForUpdate();
		for (BpmTaskPo bpmTaskPo : list) {
			bpmTaskPo.setSuspendState(state);
			// Each row goes through this domain's update, so afterwards this domain holds the last
			// row processed.
			setData(bpmTaskPo);
			this.update();
		}
	}

	/**
	 * 更新任务,并增加日志
	 * 
	 * @param processInstId 流程实例ID
	 * @param state         更新状态
	 * @param curUser       当前操作用户
	 * @param cause         操作原因
	 */
	public void updateStatusByBpmnInstanceId(String processInstId, int state, String curUser, String cause) {
		updateStatusByBpmnInstanceId(processInstId, state);

		BpmOperTypeEnum operType = null;

		// SUSPEND logs as suspend and UNSUSPEND as recover; any other state leaves the log type
		// null.
		if (BpmTaskPo.SUSPEND.intValue() == state) {
			operType = BpmOperTypeEnum.SUSPEND;
		} else if (BpmTaskPo.UNSUSPEND.intValue() == state) {
			operType = BpmOperTypeEnum.RECOVER;
		}

		saveTaskLog(processInstId, operType, curUser, cause);
	}

	// 增加任务日志
	private void saveTaskLog(String bpmnInstanceId, BpmOperTypeEnum operType, String curUser, String cause) {
		// The engine instance id is first resolved to the platform instance, whose own id is what
		// tasks are stored under.
		BpmInstPo instance = bpmInstRepository().getByInstId(bpmnInstanceId);
		List<BpmTaskPo> tasks = bpmTaskRepository().findByInstId(instance.getId());
		if (BeanUtils.isEmpty(tasks)) {
			return;
		}

		for (BpmTaskPo task : tasks) {
			BpmOperLogPo po = BpmOperLogBuilder.build(task, operType, curUser);
			// A non-blank cause is appended in parentheses, for example content "X" with cause "c"
			// becomes "X(c)".
			if (StringUtil.isNotBlank(cause)) {
				po.setContent(po.getContent() + "(" + cause + ")");
			}
			BpmUtil.createBpmOperLog(po);
		}
	}

	/**
	 * 通过流程定义更新流程分类
	 * 
	 * @param typeId 流程分类
	 * @param defIds 流程定义ID
	 */
	public void updateTypeIdByDefId(String typeId, List<String> defIds) {
		// Collects ids of all pending tasks of the given definitions so the same set can get
		// change events after the update.
		List<BpmTaskPo> tasks = bpmTaskRepository().findByDefId(defIds);
		List<String> ids = new ArrayList<>();
		for (BpmTaskPo po : tasks) {
			ids.add(po.getId());
		}
		
		// 更新流程分类
		this.update("updateTypeIdByDefId", ids, b().a("typeId", typeId).a("defIds", defIds).p());
		// Publishes a change event for every updated task id.
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(ids.toArray(new String[ids.size()]));
	}

}
