/*
 * Rejects a task back to an earlier task node. For reject, a destination on the command takes
 * priority. Otherwise, and always for rejectToPrevious, the graph is walked backwards to the
 * nearest task nodes, and the execution stack picks the one that ran most recently. The approval
 * is saved only after a target is found, so a failed reject writes no record.
 */
package com.lc.ibps.bpmn.plugin.task.taskaction.runtime;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.plugin.task.taskaction.def.TaskActionHandlerDefine;
import com.lc.ibps.bpmn.repository.BpmExecRepository;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：驳回、驳回上一步：记录审批意见后完成任务并跳转到上一步的任务节点。
 * 驳回（reject）时命令指定了目标节点则跳到该节点。
 * 上一步：流程图上当前节点之前（经由网关等非任务节点）的任务节点中，
 * 沿执行堆栈（任务的执行记录及其来源执行）最近执行过的一个；堆栈中找不到时取流程图上的第一个。
 * </pre>
 */
@Component
public class RejectTaskActionHandler extends AbstractTaskActionHandler {

	@Resource
	private BpmExecRepository bpmExecRepository;

	@Override
	protected void execute(IbpsTaskFinishCmd cmd, BpmTaskPo bpmTask, BpmDelegateTask delegateTask,
			TaskActionHandlerDefine define) {
		String destination = null;
		// Only the reject action uses the command's destination; rejectToPrevious ignores it.
		if (NodeStatus.REJECT.getKey().equals(define.getActionName())) {
			destination = cmd.getDestination();
		}
		if (StringUtil.isEmpty(destination)) {
			destination = getPrevNodeId(bpmTask);
		}
		if (StringUtil.isEmpty(destination)) {
			// Thrown before saveApproval, so nothing is written.
			throw new BaseException("任务【" + bpmTask.getName() + "】没有上一步任务节点，不能" + define.getName() + "！");
		}
		saveApproval(cmd, bpmTask, define.getApprovalStatus());
		natTaskService.completeTask(delegateTask.getId(), destination, cmd.getVariables());
	}

	private String getPrevNodeId(BpmTaskPo bpmTask) {
		IBpmNodeDefine node = bpmDefineReader.getNode(bpmTask.getProcDefId(), bpmTask.getNodeId());
		if (BeanUtils.isEmpty(node)) {
			return null;
		}
		Set<String> prevNodeIds = new LinkedHashSet<String>();
		collectPrevTaskNodes(node, prevNodeIds, new HashSet<String>());
		// Removed so that a loop back to the same node is never chosen as its own previous step.
		prevNodeIds.remove(node.getNodeId());
		if (prevNodeIds.isEmpty()) {
			return null;
		}
		BpmExecPo exec = bpmExecRepository.getByTaskId(bpmTask.getTaskId());
		String nodeId = findInStack(exec, prevNodeIds, new HashSet<String>());
		// Example: with candidates {A, B} and a stack that reaches B first, the result is B; if
		// the stack matches neither, A, the first collected in graph order, is used.
		return StringUtil.isNotEmpty(nodeId) ? nodeId : prevNodeIds.iterator().next();
	}

	/**
	 * 流程图上节点之前的任务节点：沿流入节点向前，越过非任务节点，遇到任务节点或开始事件为止。
	 */
	private void collectPrevTaskNodes(IBpmNodeDefine node, Set<String> result, Set<String> visited) {
		for (IBpmNodeDefine income : node.getIncomeNodeList()) {
			// visited keeps cycles in the graph from making the recursion loop forever.
			if (!visited.add(income.getNodeId())) {
				continue;
			}
			if (isTaskNode(income.getType())) {
				result.add(income.getNodeId());
			} else if (!NodeType.START.equals(income.getType())) {
				collectPrevTaskNodes(income, result, visited);
			}
		}
	}

	/**
	 * 沿执行堆栈向前，找最近一个节点在候选中的执行，返回其节点ID。
	 */
	private String findInStack(BpmExecPo exec, Set<String> candidates, Set<String> visited) {
		if (BeanUtils.isEmpty(exec) || BeanUtils.isEmpty(exec.getSrcExecList())) {
			return null;
		}
		for (BpmExecPo src : exec.getSrcExecList()) {
			// Each source execution is visited once, even when several paths share it.
			if (!visited.add(src.getId())) {
				continue;
			}
			// The loaded record is the one the recursion walks next, through its own source list.
			BpmExecPo prev = bpmExecRepository.get(src.getId());
			if (BeanUtils.isEmpty(prev)) {
				continue;
			}
			if (candidates.contains(prev.getNodeId())) {
				return prev.getNodeId();
			}
			// Depth first: a source's whole ancestry is searched before its siblings.
			String nodeId = findInStack(prev, candidates, visited);
			if (StringUtil.isNotEmpty(nodeId)) {
				return nodeId;
			}
		}
		return null;
	}
}
