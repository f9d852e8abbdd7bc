/*
 * Static helpers for the workflow engine that work around the ActionCmd stored per instance in
 * BpmnContextUtil. They check batch operations by grouping selected tasks by instance and node, or
 * by the parallel or inclusive gateway that encloses them. They decide whether a new task is
 * skipped and then complete it through BpmTaskActionService. They also build titles, notify types
 * and task records, start flows that are set to trigger on a task action, and write operation logs
 * or remove pending-task records. setTaskSkip marks the context command with is_skip_task_, and
 * finishTask copies that command's data, identities and variables into a new IbpsTaskFinishCmd, so
 * finishTask relies on the context command being present. Services are looked up through AppUtil
 * on each call, and logging and pending-task removal can run as DisruptorEngine events that carry
 * the tenant data-source alias.
 */
package com.lc.ibps.bpmn.utils;

import cn.hutool.core.lang.Assert;

import com.google.common.collect.Lists;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.TaskType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.context.ContextVariableUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.NoExecutorEvent;
import com.lc.ibps.bpmn.api.event.NoExecutorModel;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipRes;
import com.lc.ibps.bpmn.api.model.vo.TaskUserMessage;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmOperLog;
import com.lc.ibps.bpmn.domain.BpmTaskPendding;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmOperLogRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BpmUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(BpmUtil.class);

	/**
	 * 判断会签任务是否待办任务id中
	 * 
	 * 
	 */
	public static boolean isBatchSign(Map<String, List<String>> signTaskSet, String taskId) {
		// Returns true once any group in the map lists the task id. After batchSignValid has
		// filled and pruned the map, only groups of two or more selected tasks on the same node
		// remain, so a true result means the task shares its node with another selected task.
		Set<Entry<String, List<String>>>  entryEntries = signTaskSet.entrySet();
		Iterator<Entry<String, List<String>>>  it = entryEntries.iterator();
		while(it.hasNext()) {
			 Entry<String, List<String>> next = it.next();
			 if(next.getValue().contains(taskId)) {
				 return true;
			 }
		}
		return false;
	}
	
	/**
	 * 会签任务批量验证
	 * 
	 * @param signTaskSet
	 * @param ids
	 * @param errorJoiner
	 */
	public static void batchSignValid(Map<String, List<String>> signTaskSet, String[] ids, StringJoiner errorJoiner) {
		// The property defaults to "tip". Any other value still groups and prunes the tasks but
		// adds no error messages.
		String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
		BpmTaskRepository bpmTaskRepository =  AppUtil.getBean(BpmTaskRepository.class);

		// Groups the requested ids by instance id plus node id. For example, tasks t1 and t2 of
		// instance I1 on node N1 both go under "I1.N1". Ids with no stored task are ignored, and
		// lists already in the map are extended rather than replaced.
		for(String taskId : ids) {
		    BpmTaskPo po = bpmTaskRepository.get(taskId);
		    if(BeanUtils.isEmpty(po)){
		    	continue;
			}
			String key = po.getProcInstId()+"."+po.getNodeId();
			List<String> signTaskIds = signTaskSet.getOrDefault(key, new ArrayList<String>());
			signTaskIds.add(taskId);
			signTaskSet.put(key,signTaskIds);
		}
		// Removes groups with a single task, so only nodes where several tasks were selected
		// together stay. Each remaining group adds one message, named after the subject of its
		// first task, or "Unknow" when that task can no longer be read.
		Set<Entry<String, List<String>>>  entryEntries = signTaskSet.entrySet();
		Iterator<Entry<String, List<String>>>  it = entryEntries.iterator();
		while(it.hasNext()) {
			 Entry<String, List<String>> next = it.next();
			 if(next.getValue().size()<=1){
				 it.remove();
				 continue;
			 }
			 if("tip".equals(batchSign)){
				 BpmTaskPo po = bpmTaskRepository.get(next.getValue().get(0));
				 errorJoiner.add(String.format("会签任务'%s'不支持并行批量操作。", po==null?"Unknow":po.getSubject()));
			 }
		}
	}
	
	/**
	 * 判断并行网关或包含网关内是否选中节点
	 * 
	 * @param parallelOrInclusiveGatewayTaskSet
	 * @param taskId
	 * @return
	 */
	public static boolean isBatchParallelOrInclusiveGateway(Map<String, List<String>> parallelOrInclusiveGatewayTaskSet, String taskId) {
		// Same check as isBatchSign, run against the gateway-keyed map that
		// batchParallelOrInclusiveGatewayValid fills.
		Set<Entry<String, List<String>>>  entryEntries = parallelOrInclusiveGatewayTaskSet.entrySet();
		Iterator<Entry<String, List<String>>>  it = entryEntries.iterator();
		while(it.hasNext()) {
			 Entry<String, List<String>> next = it.next();
			 if(next.getValue().contains(taskId)) {
				 return true;
			 }
		}
		return false;
	}
	
	
	/**
	 * 并行网关或包含网关验证
	 * 
	 * @param parallelOrInclusiveGatewayTaskSet
	 * @param ids
	 * @param errorJoiner
	 */
	public static void batchParallelOrInclusiveGatewayValid(Map<String, List<String>> parallelOrInclusiveGatewayTaskSet, String[] ids, StringJoiner errorJoiner) {
		String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");

		BpmTaskRepository bpmTaskRepository =  AppUtil.getBean(BpmTaskRepository.class);
		// Works like batchSignValid, but tasks are keyed by the opening gateway rather than by
		// their own node. Tasks on different branches of the same gateway therefore land in one
		// group. A task with no gateway found on both sides is not grouped.
		for(String taskId : ids) {
		    BpmTaskPo po = bpmTaskRepository.get(taskId);
		    if(BeanUtils.isEmpty(po)){
		    	continue;
			}
			String gatewayNodeId = readBetweenParallelOrInclusiveGateway(po.getProcDefId(),po.getNodeId());
			if(StringUtil.isBlank(gatewayNodeId)){
				continue;
			}
			String key = po.getProcInstId()+"."+gatewayNodeId;
			List<String> parallelOrInclusiveGatewayTaskIds = parallelOrInclusiveGatewayTaskSet.getOrDefault(key, new ArrayList<String>());
			parallelOrInclusiveGatewayTaskIds.add(taskId);
			parallelOrInclusiveGatewayTaskSet.put(key,parallelOrInclusiveGatewayTaskIds);
		}
		Set<Entry<String, List<String>>>  entryEntries = parallelOrInclusiveGatewayTaskSet.entrySet();
		Iterator<Entry<String, List<String>>>  it = entryEntries.iterator();
		while(it.hasNext()) {
			 Entry<String, List<String>> next = it.next();
			 if(next.getValue().size()<=1){
				 it.remove();
				 continue;
			 }
			 if("tip".equals(batchSign)){
				 BpmTaskPo po = bpmTaskRepository.get(next.getValue().get(0));
				 errorJoiner.add(String.format("同步任务'%s'不支持并行批量操作。", po==null?"Unknow":po.getSubject()));
			 }
		}
	}
	
	
	/**
	 * 读取中间的并行或包含网关
	 * 
	 * @param procDefId
	 * @param nodeId
	 * @return
	 */
	private static String readBetweenParallelOrInclusiveGateway(String procDefId, String nodeId) {
		// Searches backward for a parallel or inclusive gateway and forward for another. Only when
		// both are found does the node count as lying between them, and the upstream gateway id is
		// returned. Each direction gets its own visited set.
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(procDefId, nodeId);
		
		List<IBpmNodeDefine> incomeNodes = nodeDefine.getIncomeNodeList();
		String incomeGatewayNodeId = readStartParallelOrInclusiveGateway(incomeNodes, new HashSet<String>());

		List<IBpmNodeDefine> outgoingNodes = nodeDefine.getOutgoingNodeList();
		String outgoingGatewayNodeId = readEndParallelOrInclusiveGateway(outgoingNodes, new HashSet<String>());

		if(StringUtil.isNotBlank(incomeGatewayNodeId) && StringUtil.isNotBlank(outgoingGatewayNodeId)) {
			return incomeGatewayNodeId;
		}
		return null;
	}
	
	
	/**
	 * 读取开始的并行或包含网关
	 * 
	 * @param incomeNodes
	 * @param visited 已读过的节点，回退的连线不重复读取
	 * @return
	 */
	private static String readStartParallelOrInclusiveGateway(List<IBpmNodeDefine> incomeNodes, Set<String> visited) {
  		// Depth-first search through incoming nodes. A gateway found directly in the list wins and
  		// stops the loop. Otherwise the search recurses into each node's own incoming nodes and
  		// returns the first gateway found. The shared visited set examines each node once, so
  		// cycles formed by backward links end. Returns null when no gateway is reachable.
  		String  incomeGatewayNodeId = null;
		for(IBpmNodeDefine incomeNode : incomeNodes) {
			if(!visited.add(incomeNode.getNodeId())) {
				continue;
			}
			if(NodeType.PARALLELGATEWAY.equals(incomeNode.getType()) || NodeType.INCLUSIVEGATEWAY.equals(incomeNode.getType())){
				incomeGatewayNodeId = incomeNode.getNodeId();
				break;
			}
			incomeGatewayNodeId = readStartParallelOrInclusiveGateway(incomeNode.getIncomeNodeList(), visited);
			if(StringUtil.isNotBlank(incomeGatewayNodeId)) {
				return incomeGatewayNodeId;
			}
		}
		return incomeGatewayNodeId;
	}
	
	
	/**
	 * 读取结束的并行或包含网关
	 * 
	 * @param outgoingNodes
	 * @param visited 已读过的节点，回退的连线不重复读取
	 * @return
	 */
	private static String readEndParallelOrInclusiveGateway(List<IBpmNodeDefine> outgoingNodes, Set<String> visited) {
  		// Mirror of readStartParallelOrInclusiveGateway that follows outgoing links. It uses the
  		// same visited rule and returns null when no gateway is reachable.
  		String  outgoingGatewayNodeId = null;
		for(IBpmNodeDefine outgoingNode : outgoingNodes) {
			if(!visited.add(outgoingNode.getNodeId())) {
				continue;
			}
			if(NodeType.PARALLELGATEWAY.equals(outgoingNode.getType()) || NodeType.INCLUSIVEGATEWAY.equals(outgoingNode.getType())){
				outgoingGatewayNodeId = outgoingNode.getNodeId();
				break;
			}
			outgoingGatewayNodeId = readEndParallelOrInclusiveGateway(outgoingNode.getOutgoingNodeList(), visited);
			if(StringUtil.isNotBlank(outgoingGatewayNodeId)) {
				return outgoingGatewayNodeId;
			}
		}
		return outgoingGatewayNodeId;
	}
	
	/**
	 * 设置是否需要跳过任务
	 * @param bpmTask
	 * @param userId
	 */
	public static void setTaskSkip(IBpmTask bpmTask, String userId) {
		//如果已经获取过则直接返回。
		if(bpmTask.getSkipResult().isHasGetSkip()) return;
		
		// The result is marked as computed before any check. A later call for the same task
		// therefore returns at once, even when this call throws or decides not to skip.
		SkipRes skipResult = new SkipRes();
		skipResult.setHasGetSkip(true);
		bpmTask.setSkipResult(skipResult);
		
		// Whether the instance is being started or a task is being completed is read from this
		// command, so a missing command is an error rather than a no-skip.
		ActionCmd cmd = BpmnContextUtil.getActionCmd(bpmTask.getProcInstId());
		if (BeanUtils.isEmpty(cmd)) {
			throw new BaseException("Bpm command is null for instance [" + bpmTask.getProcInstId()
					+ "].");
		}
		IBpmProcDefine<IBpmProcExtendDefine> procDef = getProcDefineByDefId(bpmTask.getProcDefId());
	 
		
		// Without flow-level extended attributes no skip rule applies, and the task keeps its
		// non-skipped result.
		BpmDefineAttributes extProperties = procDef.getBpmProcExtendDefine().getExtendAttributes();
		
		if (BeanUtils.isEmpty(extProperties)) {
			return;
		}
		
		boolean skipFirstNode = extProperties.isSkipFirstNode();
		String nodeId = bpmTask.getNodeId();

		// While an instance is being started (a ProcInstCmd) and the flow is set to skip its first
		// node, the task is skipped whatever its assignees are.
		if (cmd instanceof ProcInstCmd && skipFirstNode) {
			skipResult.setSkipTask(true);
			skipResult.setSkipType(SkipRes.SKIP_FIRST);
			addVariable(cmd);
			return;
		}

		// Explicitly assigned identities, when present, replace the node's computed identity list
		// for the following checks.
		List<BpmIdentity> identityList = bpmTask.getIdentityList();
		if (BeanUtils.isNotEmpty(bpmTask.getAssignIdentityList())) {
			identityList = bpmTask.getAssignIdentityList();
		}

		boolean skipSameUser = extProperties.isSkipSameUser();
		boolean isSignTask = isSignTask(bpmTask.getProcDefId(), nodeId);

		// Same-user skip needs exactly one candidate, a command that is not a start, and a node
		// that is not a sign node. For example, when user U completes a task and U is the only
		// assignee of the next ordinary node, that node is skipped. For a TaskFinishCmd the same
		// action name is reused.
		if (skipSameUser && identityList != null && identityList.size() == 1 && !(cmd instanceof ProcInstCmd) && !isSignTask) {
			BpmIdentity identity = identityList.get(0);
			if (identity.getId().equals(userId)) {
				
				if (cmd instanceof TaskFinishCmd) {
					skipResult.setSkipActionType(((TaskFinishCmd) cmd).getActionName());
				}

				skipResult.setSkipTask(true);
				skipResult.setSkipType(SkipRes.SKIP_SAME_USER);
				addVariable(cmd);

				return;
			}
		}

		// 判断如果执行者为空，是否跳过。
		boolean skipExecutorEmpty = isSkipExecutorEmpty(cmd.getTransitVars("processInstance"), nodeId);
		if (skipExecutorEmpty && BeanUtils.isEmpty(identityList)) {
			if (cmd instanceof TaskFinishCmd) {
				skipResult.setSkipActionType(((TaskFinishCmd) cmd).getActionName());
			}

			skipResult.setSkipTask(true);
			skipResult.setSkipType(SkipRes.SKIP_EMPTY_USER);
			addVariable(cmd);
			return;
		}
	}
	
	/**
	 * Flags the command as having skipped a task and writes it back into the context. finishTask
	 * later copies is_skip_task_ from it into the completion command.
	 */
	private static void addVariable(ActionCmd cmd) {
		cmd.addVariable("is_skip_task_", "true");
		BpmnContextUtil.setActionCmd(cmd);
	}


	/**
	 * 执行跳过任务。
	 *
	 * @param instId
	 *            流程实例ID
	 * @param curUser
	 *            当前发起人
	 */
	public static void executeSkipTask(String instId, String curUser) {
		// The task set is read and its context entry cleared before any task is finished.
		Set<IBpmTask> set = BpmnContextUtil.getByInstId(instId);
		BpmnContextUtil.clearTaskByInstId(instId);
		if (BeanUtils.isEmpty(set)) {
			return;
		}

		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmNodeDefine node = null;
		NodeType nodeType = null;

		for (IBpmTask task : set) {
			if (task == null)
				continue;

			node = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
			if (BeanUtils.isEmpty(node)) {
				continue;
			}

			// 排他、并行、包含网关不做跳过处理
			nodeType = node.getType();
			// Gateway nodes are never auto-skipped here.
			if(NodeType.EXCLUSIVEGATEWAY.equals(nodeType) || NodeType.INCLUSIVEGATEWAY.equals(nodeType) || NodeType.PARALLELGATEWAY.equals(nodeType)) {
				continue;
			}

			// setTaskSkip fills the task's skip result. A skipped task is then completed at once
			// on behalf of curUser.
			setTaskSkip(task, curUser);

			if (task.getSkipResult().isSkipTask()) {
				finishTask(task, curUser);
			}
			
			// 会签节点处理撤回的人员
			if(NodeType.SIGNTASK.equals(nodeType)) {
				// For sign nodes, a list of TaskUserMessage may be stored in the instance's
				// context variables under signRevokeTaskUser_ plus the node id. If so, the
				// three-argument finishTask uses it to complete this task.
				Object obj = ContextVariableUtil.INSTANCE.getVariable(task.getBpmnInstId(),"signRevokeTaskUser_" + task.getNodeId());
				if(BeanUtils.isNotEmpty(obj)) {
					List<TaskUserMessage> taskUserMessages = (List<TaskUserMessage>) obj;
					finishTask(task,taskUserMessages,curUser);
				}
			}
		}
	}

	/**
	 * 执行撤回的跳过任务，当前无处理。
	 *
	 * @param instId
	 *            流程实例ID
	 * @param curUser
	 *            当前发起人
	 */
	public static void executeSkipRevokeTask(String instId, String curUser) {
	}

	/**
	 * 完成本任务。
	 * @param bpmTask
	 * @param curUser
	 */
	public static void finishTask(IBpmTask bpmTask, String curUser) {
		// Builds a new completion command from the instance's current ActionCmd. That command must
		// be in the context, because its destination and identities are read without a check.
		String instId = bpmTask.getProcInstId();
		String taskId = bpmTask.getId();
		SkipRes result = bpmTask.getSkipResult();
		ActionCmd actionCmd = BpmnContextUtil.getActionCmd(instId);
		String destination = actionCmd.getDestination();
		Map<String, List<BpmIdentity>> identityMap = actionCmd.getBpmIdentities();

		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();

		// 结束的任务中，把bus的数据保存到cmd中。
		Map<String,DataObjectModel> boMap = actionCmd.getBoInstDataMap();//根据bo维度
		// With one BO, its single data object is used. With several, the flow's global form
		// decides, falling back to the forms of parent instances. Only an inner form picks the
		// data under the flow's BO key; for example, keys A and B with BO key B use B's data.
		// Other form types leave the business data unset.
		if(BeanUtils.isNotEmpty(boMap)) {
			if(boMap.size() == 1) {
				DataObjectModel[] dataObjectModelArray = boMap.values().toArray(new DataObjectModel[1]);
				cmd.setBusData(dataObjectModelArray[0].getData());
			}else {
				IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
				IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(bpmTask.getProcDefId());
				BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
				IExtForm globalForm = bpmProcExtendDefine.getGlobalForm();
				if(null == globalForm) {
					globalForm = getParentGlobalForm(instId);
				}
				
				if(null == globalForm) {
					// Fails when neither this flow nor any ancestor instance's flow has a global
					// form.
					throw new BaseException("流程表单未配置！");
				}
				
				FormCategory formCategory = globalForm.getType();
				if(FormCategory.INNER.equals(formCategory)) {
					ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
					String busDataKey = boDef.getKey();
					cmd.setBusData(boMap.get(busDataKey).getData());
				}
			}
		}
		
		cmd.setDataMode(actionCmd.getDataMode());
		cmd.addTransitVars("bo_inst_", boMap);
		// A skipped task gets an empty destination instead of the acting command's target. A start
		// command always passes its destination on, which overrides the skip case.
		if (!result.isSkipTask()) {
			cmd.setDestination(destination);
		} else {
			cmd.setDestination("");
		}
		if (actionCmd instanceof ProcInstCmd) {
			cmd.setDestination(destination);
		}

		cmd.setTaskId(taskId);
		cmd.setBpmIdentities(identityMap);
		// The action name is set only by the same-user and empty-user skips under a TaskFinishCmd.
		// Otherwise it is whatever the skip result holds.
		cmd.setActionName(result.getSkipActionType());
		String skipType = result.getSkipType();

		cmd.addTransitVars("skipType_", skipType);
		cmd.setCurUser(curUser);
		cmd.setCurUserName(actionCmd.getCurUserName());
		cmd.setSuperUser(actionCmd.isSuperUser());
		// Assignees chosen for later nodes are passed on. sec_bpm_node_users_ wins when present,
		// otherwise bpm_node_users_ is used, and either one also replaces the identity map set
		// just above.
		Object sec_bpm_node_users_ = actionCmd.getTransitVars("sec_bpm_node_users_");
		if (BeanUtils.isNotEmpty(sec_bpm_node_users_)) {
			cmd.addTransitVars("bpm_node_users_", sec_bpm_node_users_);
			cmd.setBpmIdentities((Map<String, List<BpmIdentity>>) sec_bpm_node_users_);
		}
		
		Object bpm_node_users_ = actionCmd.getTransitVars("bpm_node_users_");
		if(BeanUtils.isEmpty(sec_bpm_node_users_) && BeanUtils.isNotEmpty(bpm_node_users_)) {
			cmd.addTransitVars("bpm_node_users_", bpm_node_users_);
			cmd.setBpmIdentities((Map<String, List<BpmIdentity>>) bpm_node_users_);
		}

		cmd.addTransitVars("curUser", curUser);
		// String.valueOf turns a missing flag into the text "null" rather than a null value.
		cmd.addVariable("is_skip_task_", String.valueOf(actionCmd.getVariables().get("is_skip_task_")));
		cmd.addVariable("isSaveBusinessData_", actionCmd.getVariable("isSaveBusinessData_"));
		BpmTaskActionService bpmTaskActionService = AppUtil.getBean(BpmTaskActionService.class);
		bpmTaskActionService.finishTask(cmd);
	}

	
	/**
	 * Same steps as finishTask(IBpmTask, String), plus stopwatch checkpoints. Each
	 * stopAndStartNewLocal call closes the running segment under stepId and step and opens one
	 * named after the next step and the task id. Keep both methods in step when changing either.
	 */
	public static void finishTask(IBpmTask bpmTask, String curUser, String step, String stepId) {
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.0."+bpmTask.getId());
		String instId = bpmTask.getProcInstId();
		String taskId = bpmTask.getId();
		SkipRes result = bpmTask.getSkipResult();
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.getActionCmd."+bpmTask.getId());
		ActionCmd actionCmd = BpmnContextUtil.getActionCmd(instId);
		String destination = actionCmd.getDestination();
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.getBpmIdentities."+bpmTask.getId());
		Map<String, List<BpmIdentity>> identityMap = actionCmd.getBpmIdentities();
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.getBoInstDataMap."+bpmTask.getId());
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();

		// 结束的任务中，把bus的数据保存到cmd中。
		Map<String,DataObjectModel> boMap = actionCmd.getBoInstDataMap();//根据bo维度
		// Same business-data choice as the untimed finishTask: the single BO's data, or, for
		// several, the BO-key data when the global form found on this flow or its ancestors is
		// inner.
		if(BeanUtils.isNotEmpty(boMap)) {
			if(boMap.size() == 1) {
				StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.setBusData."+bpmTask.getId());
				DataObjectModel[] dataObjectModelArray = boMap.values().toArray(new DataObjectModel[1]);
				cmd.setBusData(dataObjectModelArray[0].getData());
			}else {
				StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.getBpmProcDefine."+bpmTask.getId());
				IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
				IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(bpmTask.getProcDefId());
				BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
				IExtForm globalForm = bpmProcExtendDefine.getGlobalForm();
				if(null == globalForm) {
					StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.getParentGlobalForm."+bpmTask.getId());
					globalForm = getParentGlobalForm(instId);
				}
				
				if(null == globalForm) {
					throw new BaseException("流程表单未配置！");
				}
				
				FormCategory formCategory = globalForm.getType();
				if(FormCategory.INNER.equals(formCategory)) {
					StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.setBusData."+bpmTask.getId());
					ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
					String busDataKey = boDef.getKey();
					cmd.setBusData(boMap.get(busDataKey).getData());
				}
			}
		}
		
		cmd.setDataMode(actionCmd.getDataMode());
		
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.addTransitVars."+bpmTask.getId());
		cmd.addTransitVars("bo_inst_", boMap);
		// As in the untimed version, a start command's destination overrides the empty destination
		// given to skipped tasks.
		if (!result.isSkipTask()) {
			cmd.setDestination(destination);
		} else {
			cmd.setDestination("");
		}
		if (actionCmd instanceof ProcInstCmd) {
			cmd.setDestination(destination);
		}

		StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.getTransitVars."+bpmTask.getId());
		cmd.setTaskId(taskId);
		cmd.setBpmIdentities(identityMap);
		cmd.setActionName(result.getSkipActionType());
		String skipType = result.getSkipType();

		cmd.addTransitVars("skipType_", skipType);
		cmd.setCurUser(curUser);
		cmd.setCurUserName(actionCmd.getCurUserName());
		cmd.setSuperUser(actionCmd.isSuperUser());
		// sec_bpm_node_users_ takes precedence over bpm_node_users_, and either one replaces the
		// identity map copied earlier.
		Object sec_bpm_node_users_ = actionCmd.getTransitVars("sec_bpm_node_users_");
		if (BeanUtils.isNotEmpty(sec_bpm_node_users_)) {
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.setBpmIdentities.0."+bpmTask.getId());
			cmd.addTransitVars("bpm_node_users_", sec_bpm_node_users_);
			cmd.setBpmIdentities((Map<String, List<BpmIdentity>>) sec_bpm_node_users_);
		}
		
		Object bpm_node_users_ = actionCmd.getTransitVars("bpm_node_users_");
		if(BeanUtils.isEmpty(sec_bpm_node_users_) && BeanUtils.isNotEmpty(bpm_node_users_)) {
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.setBpmIdentities.1."+bpmTask.getId());
			cmd.addTransitVars("bpm_node_users_", bpm_node_users_);
			cmd.setBpmIdentities((Map<String, List<BpmIdentity>>) bpm_node_users_);
		}

		StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.addTransitVars.1."+bpmTask.getId());
		cmd.addTransitVars("curUser", curUser);
		cmd.addVariable("is_skip_task_", String.valueOf(actionCmd.getVariables().get("is_skip_task_")));
		cmd.addVariable("isSaveBusinessData_", actionCmd.getVariable("isSaveBusinessData_"));
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "finishTask.finishTask."+bpmTask.getId());
		BpmTaskActionService bpmTaskActionService = AppUtil.getBean(BpmTaskActionService.class);
		bpmTaskActionService.finishTask(cmd);
	}
	
	/**
	 * Walks up the parent chain. Returns the global form of the parent instance's flow, or, when
	 * that flow has none, asks the parent's own parent. Returns null once the parent lookup gives
	 * no instance.
	 */
	public static IExtForm getParentGlobalForm(String instId) {
		BpmProcInstService bpmInstService = AppUtil.getBean(BpmProcInstService.class);
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		
		IBpmProcInst instance = bpmInstService.getProcInst(instId);
		IBpmProcInst parentInstance = bpmInstService.getProcInst(instance.getParentInstId());
		if(parentInstance == null){
			return null;
		}
		
		IBpmProcDefine<BpmProcExtendDefine> parentBpmProcessDef = bpmDefineReader.getBpmProcDefine(parentInstance.getProcDefId());
		BpmProcExtendDefine parentBpmProcExtendDefine = parentBpmProcessDef.getBpmProcExtendDefine();
		IExtForm globalForm = parentBpmProcExtendDefine.getGlobalForm();
		if(null == globalForm) {
			globalForm = getParentGlobalForm(parentInstance.getId());
		}
		
		return globalForm;
	}
	
	/**
	 * 根据流程的属性，判断当前指定节点的执行者为空的时候，是继续执行还是跳过。
	 *
	 * @param instance        流程实例
	 * @param nodeId          节点ID
	 * @return boolean
	 */
	public static boolean isSkipExecutorEmpty(IBpmProcInst instance, String nodeId) {
		// The node setting comes first. If it is false, the flow-level setting decides, taken from
		// the parent flow definition when this one has no extended definition. Returns false when
		// the node is not in the definition.
		Assert.notNull(instance,"Bpm instance is required");
		
		boolean isSkip = false;
		Object[] aryObj = getDefProperties(instance,nodeId);

		if (BeanUtils.isNotEmpty(aryObj)) {
			NodeAttributes properties = (NodeAttributes) aryObj[0];
			BpmProcDefine procDef = (BpmProcDefine) aryObj[1];

			// 判断如果执行者为空，是否跳过。
			if (properties != null) {
				isSkip = properties.isSkipExecutorEmpty();
			}

			if (!isSkip) {
				BpmProcExtendDefine procExt = procDef.getBpmProcExtendDefine();
				if(BeanUtils.isEmpty(procExt)) {
					procExt = procDef.getParentBpmProcDefine().getBpmProcExtendDefine();
				}
				BpmDefineAttributes extProperties = procExt.getExtendAttributes();
				isSkip = extProperties.isSkipExecutorEmpty();
			}
		}
		return isSkip;
	}
	
	/**
	 * 获取流程、节点定义属性
	 *
	 * @Param instance BPM实例
	 * @Param nodeId     节点ID
	 * @return
	 */
	private static Object[] getDefProperties(IBpmProcInst instance, String nodeId) {
		// Returns an array of node attributes, the node's flow definition and the stored
		// definition record, in that order. Returns null when the node is not found.
		Object[] aryObj = new Object[3];

		String defId = instance.getProcDefId();
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		BpmDefineRepository bpmDefineRepository = AppUtil.getBean(BpmDefineRepository.class);
		IBpmNodeDefine nodeDef = bpmDefineReader.getNode(defId, nodeId);
		if (nodeDef == null) {
			return null;
		}
		
		IBpmDefine bpmDefinition = bpmDefineRepository.get(defId);

		IBpmProcDefine<?> processDef = nodeDef.getBpmProcDefine();
		NodeAttributes properties = nodeDef.getLocalProperties();

		String parentId = instance.getParentInstId();

		// For a sub-flow instance (a parent id that passes the isZeroEmpty check), the node
		// attributes are replaced by those configured for this node under the parent flow's key.
		if (!StringValidator.isZeroEmpty(parentId)) {
			BpmInstRepository instanceRepository = AppUtil.getBean(BpmInstRepository.class);
			IBpmProcInst parentInstance = instanceRepository.get(parentId);
			String defKey = parentInstance.getProcDefKey();

			properties = nodeDef.getPropByParentProcDefineKey(defKey);

		}

		aryObj[0] = properties;
		aryObj[1] = processDef;
		aryObj[2] = bpmDefinition;

		return aryObj;
	}
	
	public static IBpmProcDefine<IBpmProcExtendDefine> getProcDefineByDefId(String defId) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		return bpmDefineReader.getBpmProcDefine(defId);
	}
	
	/**
	 * True when the node's type is SIGNTASK. The node must exist in the definition.
	 */
	public static boolean isSignTask(String defId,String nodeId) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(defId,nodeId);
		return NodeType.SIGNTASK.equals(nodeDefine.getType());
	}
	
	/**
	 * 获取根据标题规则解析后的标题。
	 * @param titleRule
	 * @param map
	 * @return
	 */
	public static String getTitleByRule(String titleRule,Map<String,Object> map){
		 // Example: rule "{name}-{x:dept}" with map name=A and dept=HR gives "A-HR". Without dept
		 // in the map, it gives "A-".
		 if(StringUtil.isEmpty(titleRule)){
			return "";
		}
	    // The lazy group takes each {...} separately, and DOTALL lets a placeholder span line
	    // breaks.
	    Pattern regex = Pattern.compile("\\{(.*?)\\}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
        Matcher matcher = regex.matcher(titleRule);
        while (matcher.find()) {
        	String tag = matcher.group(0);
        	String rule = matcher.group(1);
			// 规则格式为 {name} 或 {code:name}
			String[] aryRule = rule.split(":");
			String name ="";
			if(aryRule.length==1){
				name =rule;
			}else{
				name = aryRule[1];
			}
        	// The matcher keeps scanning the original rule, so reassigning titleRule does not
        	// upset the loop. replace swaps every copy of the tag, so a repeated placeholder is
        	// done at its first match. A missing key or a null value removes the placeholder.
        	if(map.containsKey(name)){
        		Object obj = map.get(name);
        		if(obj ==null){
					titleRule =titleRule.replace(tag, "");
        		}else{
        			try{
        				// If toString throws, the placeholder is dropped rather than the call
        				// failing.
        				titleRule =titleRule.replace(tag, obj.toString());
        			}catch(Exception ex){
        				titleRule =titleRule.replace(tag, "");
        			}
        		}
        	}else{
        		titleRule = titleRule.replace(tag, "");
        	}
        }
		return titleRule;
	}

	/**
	 * 生成BPM与业务数据的关系。
	 * @param instance
	 * @param curUser
	 * @return
	 */
	public static BpmBusRelPo buildBusLink(IBpmProcInst instance, String curUser) {
		// The link gets a new id and is marked as the main link (isMain 1). Creation time and date
		// are both set to now, and no business key is set here.
		BpmBusRelPo busRel = new BpmBusRelPo();
		busRel.setId(UniqueIdUtil.getId());
		busRel.setDefId(instance.getProcDefId());
		busRel.setProcInstId(instance.getId());
		busRel.setStartId(curUser);
		busRel.setCreateTime(new Date());
		busRel.setCreateDate(new Date());
		busRel.setIsMain(1);
		return busRel;
	}

	/**
	 * 发布没有执行人事件。
	 * @param noExcutor
	 */
	public static void publishNoExecutorEvent(NoExecutorModel noExcutor) {
		// Published through AppUtil, so listeners registered for NoExecutorEvent receive the
		// model.
		AppUtil.publishEvent(new NoExecutorEvent(noExcutor));
	}
	
	/**
	 * 将任务驱动任务转换为流程任务。
	 * @param delegateTask
	 * @return
	 */
	public static IBpmTask convertTask(BpmDelegateTask delegateTask) {
		// Builds an unsaved task record from the engine's delegate task. The id doubles as taskId,
		// the subject and instance id come from the subject_ and instanceId_ variables, and the
		// flow's id, key, name and type come from the definition found by the BPMN definition id.
		String taskId = delegateTask.getId();
		
		String subject = (String) delegateTask.getVariable("subject_");
		// A missing subject is replaced by a fixed error text, and a missing task name falls back
		// to the node key.
		if(StringUtil.isEmpty(subject)){
			subject = "主题异常！";
		}
		String instId = (String) delegateTask.getVariable("instanceId_");
		String bpmnDefId = delegateTask.getBpmnDefId();
		
		BpmDefineService bpmDefinitionService = AppUtil.getBean(BpmDefineService.class);
		BpmDefinePo def = (BpmDefinePo) bpmDefinitionService.getByBpmnDefId(bpmnDefId);


		BpmTaskPo task = new BpmTaskPo();
		task.setId(taskId);
		task.setSubject(subject);
		task.setTaskId(taskId);
		
		task.setDueTime(delegateTask.getDueDate());
		task.setSuspendState(delegateTask.getSuspensionState());
		task.setExecId(delegateTask.getExecutionId());
		String taskName = StringUtil.isNotEmpty(delegateTask.getName())?delegateTask.getName():delegateTask.getTaskDefinitionKey();
		task.setName(taskName);
		task.setNodeId(delegateTask.getTaskDefinitionKey());
		
		task.setProcInstId(instId);
		task.setBpmnInstId(delegateTask.getProcessInstanceId());
		task.setPriority(delegateTask.getPriority());
		task.setProcDefId(def.getDefId());
		task.setProcDefKey(def.getDefKey());
		task.setProcDefName(def.getName());
		task.setStatus(TaskType.NORMAL.name());
		task.setBpmnDefId(bpmnDefId);
		task.setTypeId(def.getTypeId());
		
		return task;
	}

	/**
	 * 获取当前节点的提醒类型。
	 * @param bpmInst
	 * @param nodeId
	 * @return
	 */
	public static String getNotifyType(IBpmProcInst bpmInst,String nodeId){
		// Precedence order: a definition in test status uses the flow's test notify type.
		// Otherwise a non-empty node notify type wins, and failing that the flow's notify type is
		// used. Returns null when the node is not found.
		Object[] aryObj = getDefProperties(bpmInst,nodeId);
	
		if (BeanUtils.isEmpty(aryObj)) {
			return null;
		}
		NodeAttributes properties = (NodeAttributes) aryObj[0];
		IBpmProcDefine<IBpmProcExtendDefine> procDef = (IBpmProcDefine<IBpmProcExtendDefine>) aryObj[1];
		IBpmDefine bpmDefinition = (IBpmDefine) aryObj[2];

		IBpmProcExtendDefine ext = procDef.getBpmProcExtendDefine();
		// A flow without its own extended definition reads its attributes from its parent flow
		// definition.
		if(BeanUtils.isEmpty(ext)) {
			ext = procDef.getParentBpmProcDefine().getBpmProcExtendDefine();
		}
		BpmDefineAttributes prop = ext.getExtendAttributes();

		if ("test".equals(bpmDefinition.getTestStatus())) { //测试状态使用测试提醒类型
			return prop.getTestNotifyType();
		}
		if (properties != null && StringUtil.isNotEmpty(properties.getNotifyType())) {
			return properties.getNotifyType();
		}

		return prop.getNotifyType();
	}
	
	/**
	 * 触发流程。
	 * @param cmd
	 */
	public static void trigerFlow(IbpsTaskFinishCmd cmd) {
		// Runs only for agree, oppose, the reject variants and custom actions. Each trigger stored
		// for the definition and node whose action matches starts a new flow instance.
		if(BeanUtils.isEmpty(cmd)){
			return;
		}
		
		String action = cmd.getActionName();
		String alias = cmd.getActionAlias();
		IBpmTask bpmTask =cmd.getTransitVars("bpmTask_");
		if(BeanUtils.isEmpty(bpmTask)){
			return;
		}
		if( NodeStatus.AGREE.getKey().equals(action)  || NodeStatus.OPPOSE.getKey().equals(action)
				|| NodeStatus.REJECT.getKey().equals(action) || NodeStatus.REJECT_TO_START.getKey().equals(action)
				|| NodeStatus.REJECT_TO_PREVIOUS.getKey().equals(action) || ActionType.CUSTOM.getKey().equals(action)){
			String taskId = bpmTask.getId();
			String nodeId = bpmTask.getNodeId();
			String defId = bpmTask.getProcDefId();
			
			IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
			IBpmNodeDefine bpmNodeDefine = bpmDefineReader.getNode(defId, nodeId);
			if(BeanUtils.isEmpty(bpmNodeDefine)){
				return;
			}
			
			// For gateway nodes, the node id used for the trigger lookup is taken from the
			// execution record stored for the task id.
			if(NodeType.EXCLUSIVEGATEWAY.getKey().equals(bpmNodeDefine.getType().getKey()) || NodeType.INCLUSIVEGATEWAY.getKey().equals(bpmNodeDefine.getType().getKey()) || NodeType.PARALLELGATEWAY.getKey().equals(bpmNodeDefine.getType().getKey())) {
				BpmExecPo bpmExecPo = getExec(taskId);
				nodeId = bpmExecPo.getNodeId();
			}
			
			BpmTrigerFlowRepository bpmTrigerFlowRepository = AppUtil.getBean(BpmTrigerFlowRepository.class);
			List<BpmTrigerFlowPo> trigerFlows = bpmTrigerFlowRepository.findByDefIdAndNodeId(defId, nodeId);
			if(BeanUtils.isEmpty(trigerFlows)){
				return;
			}
			
			for(BpmTrigerFlowPo trigerFlow : trigerFlows){
				//判断是否自定义
				if(ActionType.CUSTOM.getKey().equals(action) && trigerFlow.getAction().equals(alias)){
					execute(cmd, trigerFlow);
					continue;
				}
				if(trigerFlow.getAction().equals(action)){
					execute(cmd,trigerFlow);
				}
			}	
			
		}
	}
	
	private static BpmExecPo getExec(String taskId) {
		BpmExecRepository bpmExecRepository = AppUtil.getBean(BpmExecRepository.class);
			return bpmExecRepository.getByTaskId(taskId);
	}
	
	private static void execute(IbpsTaskFinishCmd cmd,BpmTrigerFlowPo trigerFlow) {
		
		// Nothing starts when no start command can be built.
		IbpsProcInstCmd procInstCmd = getStartCmd(cmd,trigerFlow);
		if(BeanUtils.isEmpty(procInstCmd)){
			return;
		}
		BpmProcInstService bpmProcInstService = AppUtil.getBean(BpmProcInstService.class);
		
		String multiInstance = cmd.getTransitVars("triggerMultiInstance");
		// With triggerMultiInstance set to Y and a target-user map, one instance starts per user
		// per node, each with a one-user map. For example, node N with users u1 and u2 gives two
		// starts. Without a user map, or without the flag, one instance starts.
		if("Y".equals(multiInstance)){//多实例触发

			Map<String,List<BpmIdentity>> specUserMap = cmd.getTransitVars("bpm_trigger_users_");
			if(BeanUtils.isEmpty(specUserMap)){
				specUserMap = cmd.getTransitVars("sec_bpm_trigger_users_");
			}
			if(BeanUtils.isEmpty(specUserMap)){
				

				start(procInstCmd, bpmProcInstService);
			}else{			
				Set<String> nodeIds = specUserMap.keySet();
				List<BpmIdentity> identities = null;
				Map<String,List<BpmIdentity>> tmpSpecUserMap = null;
				

				List<BpmIdentity>  tmpIdentities =null;
				for(String key : nodeIds){
					identities = specUserMap.get(key);
					for (BpmIdentity identity : identities) {
						tmpIdentities = new ArrayList<BpmIdentity>();
						tmpIdentities.add(identity);
						tmpSpecUserMap = new HashMap<String, List<BpmIdentity>>();
						tmpSpecUserMap.put(key,tmpIdentities);
						// The same command object is reused for every start; these transit
						// variables are overwritten each round, and start resets the instance id
						// and business key.
						procInstCmd.addTransitVars("bpm_node_users_", tmpSpecUserMap);
						procInstCmd.addTransitVars("sec_bpm_node_users_", tmpSpecUserMap);
						start(procInstCmd, bpmProcInstService);
					}
				}
			}	
		}else{
			start(procInstCmd, bpmProcInstService);
		}
		
	}
	
	/**
	 * Clearing the instance id and drawing a new business key lets the same command start a new
	 * instance on each call.
	 */
	private static void start(IbpsProcInstCmd  procInstCmd,BpmProcInstService  bpmProcInstService ){
		procInstCmd.setInstId(null);
		procInstCmd.setBusinessKey(UniqueIdUtil.getId());
		bpmProcInstService.startProcInst(procInstCmd);
	}
	
	/**
	 * Builds a start command for the triggered flow's key, carrying the acting user, user name and
	 * tenant. Returns null when either argument is empty.
	 */
	private static IbpsProcInstCmd getStartCmd(IbpsTaskFinishCmd cmd,BpmTrigerFlowPo trigerFlow){
		if(!BeanUtils.isEmpty(cmd) && !BeanUtils.isEmpty(trigerFlow)){
			BpmDefineService bpmDefineService = AppUtil.getBean(BpmDefineService.class);
			IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(trigerFlow.getTrigerFlowKey());
			
			String defKey = bpmDefine.getDefKey();
			IbpsProcInstCmd procInstCmd = new IbpsProcInstCmd();
			procInstCmd.setFlowKey(defKey);
			procInstCmd.setCurUser(cmd.getCurUser());
			procInstCmd.setCurUserName(cmd.getCurUserName());
			procInstCmd.setTenantId(cmd.getTenantId());
			List<BpmTrigerParamPo> params = trigerFlow.getBpmTrigerParamPoList();
			String data  = cmd.getBusData();
			// Field mapping applies only when parameters exist and the business data is JSON. Each
			// parameter copies the source attribute's value to the destination attribute.
			// Parameters without a source are skipped, and a source absent from the data maps to
			// null.
			if(BeanUtils.isNotEmpty(params) && StringUtil.isNoneBlank(data) && JacksonUtil.isJson(data)){
				
			    Map<String,Object> odata = JacksonUtil.toMap(data);
			    Map<String,Object> ndata =new HashMap<String, Object>();
				for(BpmTrigerParamPo  param : params){
					if(StringUtil.isEmpty(param.getSrcAttr())){
						continue;
					}
					ndata.put(param.getDestAttr(), odata.get(param.getSrcAttr()));
				}
				//设置存储方式与数据
				//获取当前流程的数据模型类型。
				IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
				IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(bpmDefine.getDefId());
				BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
				String dataSaveMode = "table";
				// Data mode follows the target flow's global form: an inner form uses the BO's
				// save type, a URL form uses pair, a frame form uses pk, and any other form keeps
				// table.
				FormCategory formCategory = bpmProcExtendDefine.getGlobalForm().getType();
				if(FormCategory.INNER.equals(formCategory)) {
					ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
					dataSaveMode = boDef.getSaveType();
					IBoDefService boDefService = AppUtil.getBean(IBoDefService.class);
					BoDefPo bodef = null;
					APIResult<BoDefPo> bodefResult = boDefService.getByCodeVersion(boDef.getKey(), boDef.getVersion());
					// A failed BO lookup is raised with its cause, and a missing BO fails with its
					// key and version.
					if(bodefResult.isFailed()){
						throw new BaseException(bodefResult.getCause());
					}
					bodef = bodefResult.getData();
					if(BeanUtils.isEmpty(bodef)){
						throw new BaseException("Bo["+boDef.getKey()+":"+boDef.getVersion()+"] object is null");
					}

					//将主键移除
					String code = bodef.getPkAttr().getCode();
					// The BO's primary-key field is removed, so the mapped data carries no key
					// value into the new instance.
					ndata.remove(code);
				}else if(FormCategory.URL_LOAD.equals(formCategory)){
					dataSaveMode = "pair";
				}else if(FormCategory.FRAME.equals(formCategory)){
					dataSaveMode = "pk";
				}
				procInstCmd.setDataMode(dataSaveMode);
				procInstCmd.setBusData(JacksonUtil.toJsonString(ndata));
			}
			// Trigger users are passed on as node users of the started flow. bpm_trigger_users_
			// wins over sec_bpm_trigger_users_.
			Map<String, List<BpmIdentity>> specUserMap = cmd.getTransitVars("bpm_trigger_users_");
			if(BeanUtils.isEmpty(specUserMap)){
				specUserMap = cmd.getTransitVars("sec_bpm_trigger_users_");
			}
			if(BeanUtils.isNotEmpty(specUserMap)){
				procInstCmd.addTransitVars("bpm_node_users_", specUserMap);
				procInstCmd.addTransitVars("sec_bpm_node_users_", specUserMap);
			}
			return procInstCmd;
		}
		return null;
	}

	/**
	 * 添加流程操作日志
	 *
	 * @param po
     */
	public static void createBpmOperLog(BpmOperLogPo po) {
       // When the disruptor is in use, the log is written on the engine's handler. If no engine
       // bean exists, the log is dropped with a warning. Otherwise the log is written directly,
       // and any exception reaches the caller.
       if(DisruptorEngine.isDisruptorInvoke()){
           DisruptorModel<BpmOperLogPo>  model = new DisruptorModel<>();
            DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);
            if(disruptorEngine ==null){
				LOGGER.warn("DisruptorEngine is null.");
                return;
			}
            Function<BpmOperLogPo,Void> execution =bpmOperLogPo ->{
				// Handler run by the engine. It switches to the alias stored on the log when one
				// is set, logs and swallows any write failure, and always clears the data source
				// afterwards.
				if(BeanUtils.isEmpty(bpmOperLogPo)){
					return null;
				}
				BpmOperLogRepository  bpmOperLogRepository = AppUtil.getBean(BpmOperLogRepository.class);
				BpmOperLog bpmOperLogDomain = bpmOperLogRepository.newInstance(bpmOperLogPo);
				try{
						if(StringUtil.isNotBlank(bpmOperLogPo.getDsAlias())){
							DbContextHolder.setDataSource(bpmOperLogPo.getDsAlias(),DbUtil.getCurDBtype());
						}
						bpmOperLogDomain.create();

					}catch(Exception e){
						LOGGER.error("流程操作日志记录失败:{}",e.getMessage(),e);
						return null;
					}finally {
						DbContextHolder.clearDataSource();
					}
				return null;
			};

			// The tenant's real data-source alias is resolved here, before publishing, and stored
			// on the log for the handler to use.
			String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
			if(StringUtil.isNotBlank(dsAlias)){
	       		po.setDsAlias(dsAlias);
			}

            // The MDC logging context travels with the event, so handler log lines keep the
            // caller's context.
            model.setContext(LogUtil.getMDC());
            model.setExecution(execution);
            model.setExecutionInput(po);
            disruptorEngine.publishEvent(model);
        }
        else{
			BpmOperLogRepository bpmOperLogRepository = AppUtil.getBean(BpmOperLogRepository.class);
			BpmOperLog bpmOperLogDomain = bpmOperLogRepository.newInstance(po);
			bpmOperLogDomain.create();
		}
	}

	/**
	 * 根据taskIds发布任务删除事件。
	 *
	 * @param taskIds
     */
	public static void publishTaskPenddingRemoveEventByTaskId(String... taskIds){
		// Same asynchronous pattern as createBpmOperLog, except that exceptions in the handler are
		// rethrown rather than swallowed. The task ids travel in ExecutionVo's procDefId field,
		// and the handler passes that field to removeByTaskId.
		if(DisruptorEngine.isDisruptorInvoke()){
			DisruptorModel<ExecutionVo> model=new DisruptorModel<>();
			DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);
			if(disruptorEngine ==null){
				LOGGER.warn("DisruptorEngine is null.");
				return;
			}
			Function<ExecutionVo,Void> execution =vo ->{
				// The handler does nothing when the value object or its id array is empty per
				// BeanUtils.isEmpty.
				if(BeanUtils.isEmpty(vo) || BeanUtils.isEmpty(vo.getProcDefId())){
					return null;
				}
				try{
					if(StringUtil.isNotBlank(vo.getDsAlias())){
						DbContextHolder.setDataSource(vo.getDsAlias(),DbUtil.getCurDBtype());
					}

					BpmTaskPendding bpmTaskPendding =AppUtil.getBean(BpmTaskPendding.class);
					bpmTaskPendding.removeByTaskId(vo.getProcDefId());

				}catch(Exception e){
					throw e;
				}finally {
					DbContextHolder.clearDataSource();
				}
				return null;
			};

			model.setContext(LogUtil.getMDC());
			model.setExecution(execution);
			ExecutionVo vo = new ExecutionVo(taskIds,TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId()));
			model.setExecutionInput(vo);
			disruptorEngine.publishEvent(model);
		}
		else{
			BpmTaskPendding bpmTaskPendding =AppUtil.getBean(BpmTaskPendding.class);
			bpmTaskPendding.removeByTaskId(taskIds);
		}
	}

	/**
	 * Input for the pending-task removal handlers. It holds an id array, task ids or definition
	 * ids depending on which method published it, and the data-source alias to switch to.
	 */
	public static class  ExecutionVo{
	       private String [] procDefId;

	       private String dsAlias;

	       public ExecutionVo(){

		   }

		   public ExecutionVo(String[] procDefId, String dsAlias){
	       	   this();
	       	   this.procDefId = procDefId;
	       	   this.dsAlias = dsAlias;
		   }

		public String[] getProcDefId() {
			return procDefId;
		}

		public void setProcDefId(String[] procDefId) {
			this.procDefId = procDefId;
		}

		public String getDsAlias() {
			return dsAlias;
		}

		public void setDsAlias(String dsAlias) {
			this.dsAlias = dsAlias;
		}
	}

	/**
	 * 根据procDefIds发布任务删除事件。
	 *
	 * @param procDefIds
	 */
	public static void publishTaskPenddingRemoveEventByProcDefId(String... procDefIds){
		// Mirror of publishTaskPenddingRemoveEventByTaskId, passing definition ids to
		// removeByProcDefId instead.
		if(DisruptorEngine.isDisruptorInvoke()){
			DisruptorModel<ExecutionVo> model=new DisruptorModel<>();
			DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);
			if(disruptorEngine ==null){
				LOGGER.warn("DisruptorEngine is null.");
				return;
			}
			Function<ExecutionVo,Void> execution =vo ->{
				if(BeanUtils.isEmpty(vo) || BeanUtils.isEmpty(vo.getProcDefId())){
					return null;
				}
				try{
					if(StringUtil.isNotBlank(vo.getDsAlias())){
						DbContextHolder.setDataSource(vo.getDsAlias(),DbUtil.getCurDBtype());
					}

					BpmTaskPendding bpmTaskPendding =AppUtil.getBean(BpmTaskPendding.class);
					bpmTaskPendding.removeByProcDefId(vo.getProcDefId());

				}catch(Exception e){
					throw e;
				}finally {
					DbContextHolder.clearDataSource();
				}
				return null;
			};

			model.setContext(LogUtil.getMDC());
			model.setExecution(execution);
			ExecutionVo vo = new ExecutionVo(procDefIds,TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId()));
			model.setExecutionInput(vo);
			disruptorEngine.publishEvent(model);
		}
		else{
			BpmTaskPendding bpmTaskPendding =AppUtil.getBean(BpmTaskPendding.class);
			bpmTaskPendding.removeByProcDefId(procDefIds);
		}
	}


	 /**
	  * Builds a completion command from stored state, with version 0. The business data comes from
	  * the instance found by BPMN instance id. The data mode comes from the flow's global form:
	  * inner gives table or instance by the BO's save flag, URL gives pair, frame gives pk, and
	  * anything else gives table.
	  */
	 private static IbpsTaskFinishCmd getCmd(IBpmTask task) {
		IbpsTaskFinishCmd taskFinishCmd = new IbpsTaskFinishCmd();
		taskFinishCmd.setVersion(0);
		BpmProcInstService bpmInstService = AppUtil.getBean(BpmProcInstService.class);
		IBpmProcInst bpmInst = bpmInstService.getProcInstByBpmnInst(task.getBpmnInstId());
		BpmBoService bpmBoService = AppUtil.getBean(BpmBoService.class);
		DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(bpmInst);
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(task.getProcDefId());
		BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
		String dataSaveMode = "table";
		FormCategory formCategory = bpmProcExtendDefine.getGlobalForm().getType();
		if (FormCategory.INNER.equals(formCategory)) {
			ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
			dataSaveMode = boDef.isSaveTable() ? "table" : "instance";
		} else if (FormCategory.URL_LOAD.equals(formCategory)) {
			dataSaveMode = "pair";
		} else if (FormCategory.FRAME.equals(formCategory)) {
			dataSaveMode = "pk";
		}
		taskFinishCmd.setDataMode(dataSaveMode);
		taskFinishCmd.setBusData(dataObject.getData());
		taskFinishCmd.setTaskId(task.getId());
		return taskFinishCmd;
	}
	/**
	 * 执行会签撤回		
	 * （抽离执行会签撤回之后的串并联处理）
	 * @param task
	 * @param taskUserMessages
	 * @param curUser
	 */
	public static void finishTask(IBpmTask task,List<TaskUserMessage> taskUserMessages , String curUser) {
		// Only the first assignment record's executor is considered. If that executor is curUser,
		// there is nothing to complete.
		BpmTaskAssignRepository bpmTaskAssignRepository = AppUtil.getBean(BpmTaskAssignRepository.class);
		List<BpmTaskAssignPo> assign = bpmTaskAssignRepository.getByTask(task.getId());
		BpmTaskAssignPo po = assign.get(0);
		//执行人为当前用户则无需处理
		if(po.getExecutor().equals(curUser)) {
			return;
		}
		IbpsTaskFinishCmd taskFinishCmd = getCmd(task);
		TaskUserMessage curTaskUserMessage = new TaskUserMessage();
		// Picks the revoke message whose original user is the executor; the last match wins. With
		// no match, a new empty TaskUserMessage is used as it stands.
		for(TaskUserMessage taskUserMessage : taskUserMessages) {
			if(po.getExecutor().equals(taskUserMessage.getOriginUserId())) {
				curTaskUserMessage = taskUserMessage;
			}
		}
		taskFinishCmd.setCurUser(curTaskUserMessage.getCompleteUserId());
		taskFinishCmd.setCurUserName(curTaskUserMessage.getCompleteUserName());

		// The completing user is set as the node's only assignee, with type employee, under both
		// node-user transit keys. The message's opinion and action then complete the task.
		Map<String, List<BpmIdentity>> specUserMap = new HashMap<>();
		BpmIdentity identity = new DefaultBpmIdentity();
		identity.setId(curTaskUserMessage.getCompleteUserId());
		identity.setName(curTaskUserMessage.getCompleteUserName());
		identity.setType("employee");
		specUserMap.put(task.getNodeId(), Lists.newArrayList(identity));

		taskFinishCmd.addTransitVars("sec_bpm_node_users_", specUserMap);
		taskFinishCmd.addTransitVars("bpm_node_users_", specUserMap);
		
		taskFinishCmd.setApprovalOpinion(curTaskUserMessage.getOpinion());
		taskFinishCmd.setActionName(curTaskUserMessage.getAction());
		
		BpmTaskActionService bpmTaskActionService = AppUtil.getBean(BpmTaskActionService.class);
		bpmTaskActionService.finishTask(taskFinishCmd);
		
	}

}
