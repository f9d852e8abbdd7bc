/*
 * Locates gateway node definitions around the execution records of a process instance, walks that
 * execution history upstream or downstream, and realigns runtime rows after a multi-instance
 * reject. getInComeGateway first asks the action command bound to the current or parent process
 * instance. Transit variables describing sub-process or multi-instance join events there yield a
 * cloned gateway node with a rewritten id. Only when no such node is produced does it fall back to
 * the static process definition. The gateway checks and history collectors recurse through
 * execution records, using source lists, parent-id lookups or execution sequence records. Every
 * method fetches its beans through AppUtil on each call, so no state is kept between calls.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.dao.ActTaskDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmExecSeqRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.impl.entity.GatewayMetJoinEventModel;
import org.activiti.engine.impl.entity.GatewayUnmetJoinEventModel;
import org.activiti.engine.impl.entity.SubProcessStartOrEndEventModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BpmExecUtil {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(BpmExecUtil.class);

	/**
	 * Tries the command of parentExec's process instance first, then the command of its parent
	 * process instance, and only then the definition identified by defId. With a null parentExec
	 * it goes straight to the definition and ends with null, because the final scan is skipped.
	 */
	public static IBpmNodeDefine getInComeGateway(String defId, String nodeId,
			BpmExecPo parentExec) {
		IBpmDefineReader bpmDefineReader = AppUtil
				.getBean(IBpmDefineReader.class);
		IBpmNodeDefine bpmNodeDef;
		if (parentExec != null) {
			IBpmNodeDefine nodeDefine;

			ActionCmd cmd = BpmnContextUtil.getActionCmd(parentExec
					.getProcInstId());
			nodeDefine = null;
			if (BeanUtils.isNotEmpty(cmd)) {
				// A node found here is built from the definition of the command's own instance,
				// not from defId, so it is returned without consulting defId at all.
				nodeDefine = getIncoming(parentExec, bpmDefineReader, cmd);
				if (BeanUtils.isNotEmpty(nodeDefine)) {
					return nodeDefine;
				}

			}

			// Reached when the first command was absent or produced no node; the same event-based
			// lookup is repeated against the command bound to the parent process instance id.
			cmd = BpmnContextUtil.getActionCmd(parentExec.getParentProcInstId());
			if (BeanUtils.isNotEmpty(cmd)) {
				nodeDefine = getIncoming(parentExec, bpmDefineReader, cmd);
				if (BeanUtils.isNotEmpty(nodeDefine)) {
					return nodeDefine;
				}
			}
		}

		// Fallback on the static definition: only incoming nodes that are exclusive, parallel or
		// inclusive gateways count, and one is returned only if its own incoming list holds the
		// parent execution's node. Example: A -> G(parallel) -> nodeId with the parent at A
		// returns G; A -> nodeId directly returns null.
		bpmNodeDef = bpmDefineReader.getNode(defId, nodeId);
		List<IBpmNodeDefine> inComeList = bpmNodeDef.getIncomeNodeList();
		if (parentExec != null) {
			String parentNodeId = parentExec.getNodeId();
			for (IBpmNodeDefine node : inComeList) {
				NodeType nodeType = node.getType();
				if ((!nodeType.equals(NodeType.EXCLUSIVEGATEWAY))
						&& (!nodeType.equals(NodeType.PARALLELGATEWAY))
						&& (!nodeType.equals(NodeType.INCLUSIVEGATEWAY))) {
					continue;
				}
				for (IBpmNodeDefine inNode : node.getIncomeNodeList()) {
					if (inNode.getNodeId().equals(parentNodeId)) {
						return node;
					}
				}
			}

		}

		return null;
	}

	private static IBpmNodeDefine getIncoming(BpmExecPo parentExec,
			IBpmDefineReader bpmDefineReader, ActionCmd cmd) {
		String currentEventType = null;
		if (cmd.getTransitVars("CurrentEventType") != null) {
			currentEventType = cmd.getTransitVars("CurrentEventType")
					.toString();
		}
		String isSubProcessMultiStartOrEndEvent = null;
		if (cmd.getTransitVars("SubProcessMultiStartOrEndEvent") != null) {
			isSubProcessMultiStartOrEndEvent = cmd.getTransitVars(
					"SubProcessMultiStartOrEndEvent").toString();
		}
		LOGGER.debug("currentEventType=>{}, isSubProcessMultiStartOrEndEvent=>{}", currentEventType, isSubProcessMultiStartOrEndEvent);

		String instId = null;
		BpmInstRepository bpmInstRepository = null;
		BpmInstPo instPo;
		String defId = null;
		// Only the presence of the marker is tested, so any non-null value selects this branch,
		// whatever its text.
		if (isSubProcessMultiStartOrEndEvent != null) {
			instId = cmd.getInstId();
			bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
			// The definition id is taken from the instance named by the command; a missing
			// instance record ends the lookup with a BaseException instead of a null result.
			instPo = bpmInstRepository.get(instId);
			if (BeanUtils.isEmpty(instPo)) {
				throw new BaseException("流程实例不存在！instId => " + instId);
			}
			defId = instPo.getProcDefId();
			SubProcessStartOrEndEventModel model = cmd
					.getTransitVars("SubProcessMultiStartOrEndEventModel");

			String nodeType = model.getNodeType();
			IBpmNodeDefine tmpBpmNodeDef = bpmDefineReader
					.getNode(defId, model.getNodeId());
			// The clone takes the id, name and type changes below, so the object returned by the
			// definition reader is left as it was.
			IBpmNodeDefine bpmNodeDef = (IBpmNodeDefine) BeanUtils
					.cloneBean(tmpBpmNodeDef);
			// The id becomes the node type key, a dash and the model's node id; for type key T and
			// node id N this gives "T-N". The name gets a start-gateway suffix when the type key
			// contains "Start" and an end-gateway suffix otherwise.
			bpmNodeDef.setNodeId(nodeType + "-" + model.getNodeId());
			String name = bpmNodeDef.getName();
			name = name
					+ (nodeType.contains("Start") ? "开始网关" : "结束网关");
			bpmNodeDef.setName(name);
			// The clone's type is set from the event's node type key, not kept from the definition
			// node it was copied from.
			bpmNodeDef.setType(NodeType.get(nodeType));
			return bpmNodeDef;
		}

		// Same construction as the multi-event branch, but the model comes from the
		// SubProcessStartOrEndEventModel variable and the branch needs an exact CurrentEventType
		// match.
		if ((currentEventType != null)
				&& (currentEventType.equals("SubProcessStartOrEndEvent"))) {
			SubProcessStartOrEndEventModel model = cmd
					.getTransitVars("SubProcessStartOrEndEventModel");
			String nodeType = model.getNodeType();

			instId = cmd.getInstId();
			bpmInstRepository = AppUtil
					.getBean(BpmInstRepository.class);
			instPo = bpmInstRepository.get(instId);
			if (BeanUtils.isEmpty(instPo)) {
				throw new BaseException("流程实例不存在！instId => " + instId);
			}
			defId = instPo.getProcDefId();
			IBpmNodeDefine tmpBpmNodeDef = bpmDefineReader.getNode(defId,
					model.getNodeId());
			IBpmNodeDefine bpmNodeDef = (IBpmNodeDefine) BeanUtils
					.cloneBean(tmpBpmNodeDef);
			bpmNodeDef.setNodeId(nodeType + "-" + model.getNodeId());
			String name = bpmNodeDef.getName();
			name = name
					+ (nodeType.contains("Start") ? "开始网关" : "结束网关");
			bpmNodeDef.setName(name);
			bpmNodeDef.setType(NodeType.get(nodeType));
			return bpmNodeDef;
		}

		if ((currentEventType != null)
				&& (currentEventType.equals("GatewayUnmetJoinEvent"))) {
			GatewayUnmetJoinEventModel model = cmd
					.getTransitVars("GatewayUnmetJoinEventModel");
			// Only the ParallelMultiInstanceEnd flag produces a node, and its name always gets the
			// end-gateway suffix. An unmet join with any other flag falls through to the final
			// null.
			if ((model.getFlag() != null)
					&& (model.getFlag().equals("ParallelMultiInstanceEnd"))) {
				String nodeType = model.getNodeType();
				String gnodeId = model.getNodeId();

				instId = cmd.getInstId();
				bpmInstRepository = AppUtil
						.getBean(BpmInstRepository.class);
				instPo = bpmInstRepository.get(instId);
				if (BeanUtils.isEmpty(instPo)) {
					throw new BaseException("流程实例不存在！instId => " + instId);
				}
				defId = instPo.getProcDefId();
				IBpmNodeDefine tmpBpmNodeDef = bpmDefineReader
						.getNode(defId, gnodeId);
				IBpmNodeDefine bpmNodeDef = (IBpmNodeDefine) BeanUtils
						.cloneBean(tmpBpmNodeDef);
				bpmNodeDef.setNodeId(nodeType + "-" + gnodeId);
				String name = bpmNodeDef.getName();
				name = name + "结束网关";
				bpmNodeDef.setName(name);
				bpmNodeDef.setType(NodeType.get(nodeType));
				return bpmNodeDef;
			}

		} else if ((currentEventType != null)
				&& (currentEventType.equals("GatewayMetJoinEvent"))) {
			GatewayMetJoinEventModel model = cmd
					.getTransitVars("GatewayMetJoinEventModel");
			if ((model.getFlag() != null)
					&& (model.getFlag().equals("ParallelMultiInstanceEnd"))) {
				String nodeType = model.getNodeType();
				String gnodeId = model.getNodeId();

				instId = cmd.getInstId();
				bpmInstRepository = AppUtil
						.getBean(BpmInstRepository.class);
				instPo = bpmInstRepository.get(instId);
				if (BeanUtils.isEmpty(instPo)) {
					throw new BaseException("流程实例不存在！instId => " + instId);
				}
				defId = instPo.getProcDefId();
				IBpmNodeDefine tmpBpmNodeDef = bpmDefineReader
						.getNode(defId, gnodeId);
				IBpmNodeDefine bpmNodeDef = (IBpmNodeDefine) BeanUtils
						.cloneBean(tmpBpmNodeDef);
				bpmNodeDef.setNodeId(nodeType + "-" + gnodeId);
				String name = bpmNodeDef.getName();
				name = name + "结束网关";
				bpmNodeDef.setName(name);
				bpmNodeDef.setType(NodeType.get(nodeType));
				return bpmNodeDef;
			}
		}
		return null;
	}

	/**
	 * Checks around the first completed execution of nodeId in the instance; with none it returns
	 * false. "pre" searches upstream and any other direction downstream. Matches are parallel,
	 * inclusive, sub-start, sub-end and sub-multi-start gateways, never exclusive ones. If the
	 * execution links find none, a second search over sequence records decides.
	 */
	public static boolean hasAndOrGateway(String bpmProcInstId, String nodeId,
			String direction) {
		BpmExecRepository bpmExecRepository = AppUtil
				.getBean(BpmExecRepository.class);
		BpmExecPo bpmExec = bpmExecRepository.getFirstByInstNodeStatus(
				bpmProcInstId, nodeId, BpmExecPo.EXEC_STATUS_COMPLETE);
		if (BeanUtils.isEmpty(bpmExec)) {
			return false;
		}
		boolean isContinue = false;
		if (direction.equals("pre")) {
			isContinue = parentIsGateway(bpmExec);
		} else {
			isContinue = behandIsGateway(bpmExec);
		}

		if (isContinue) {
			return true;
		}

		// The fallback needs the definition id, which is read from the instance record to resolve
		// the gateway node; a non-null node means true.
		BpmInstRepository bpmInstRepository = AppUtil
				.getBean(BpmInstRepository.class);
		IBpmProcInst instance = (IBpmProcInst) bpmInstRepository
				.get(bpmProcInstId);
		String defId = instance.getProcDefId();
		IBpmNodeDefine bpmNodeDef = null;
		if ("pre".equals(direction)) {
			bpmNodeDef = getPreParallelBpmNodeDef(bpmExec, defId);
		} else {
			bpmNodeDef = getAfterParallelBpmNodeDef(bpmExec, defId);
		}
		return bpmNodeDef != null;
	}

	/**
	 * Depth-first search over source executions, returning true on the first gateway found at any
	 * depth. Each source is reloaded by id so that its own source list is available for the next
	 * level; records that are not found are skipped.
	 */
	private static boolean parentIsGateway(BpmExecPo bpmExec) {
		if (BeanUtils.isEmpty(bpmExec)) {
			return false;
		}
		List<BpmExecPo> srcExecList = bpmExec.getSrcExecList();
		if (BeanUtils.isEmpty(bpmExec.getSrcExecList())) {
			return false;
		}
		BpmExecRepository bpmExecRepository = AppUtil
				.getBean(BpmExecRepository.class);
		for (BpmExecPo po : srcExecList) {
			bpmExec = bpmExecRepository.get(po.getId());
			if (BeanUtils.isEmpty(bpmExec)) {
				continue;
			}

			String nodeType = bpmExec.getNodeType();
			if ((NodeType.PARALLELGATEWAY.getKey().equals(nodeType))
					|| (NodeType.INCLUSIVEGATEWAY.getKey().equals(nodeType))
					|| (NodeType.SUBSTARTGATEWAY.getKey().equals(nodeType))
					|| (NodeType.SUBENDGATEWAY.getKey().equals(nodeType))
					|| (NodeType.SUBMULTISTARTGATEWAY.getKey()
							.equals(nodeType))) {
				return true;
			}
			boolean isGateway = parentIsGateway(bpmExec);
			if (isGateway) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same gateway test as parentIsGateway, applied downstream: the children come from findByPId
	 * and are recursed on as returned, without reloading.
	 */
	private static boolean behandIsGateway(BpmExecPo bpmExec) {
		if (BeanUtils.isEmpty(bpmExec)) {
			return false;
		}
		BpmExecRepository bpmExecRepository = AppUtil
				.getBean(BpmExecRepository.class);
		List<BpmExecPo> execList = bpmExecRepository.findByPId(bpmExec.getId());
		if (BeanUtils.isEmpty(execList)) {
			return false;
		}

		for (BpmExecPo po : execList) {
			String nodeType = po.getNodeType();
			if ((NodeType.PARALLELGATEWAY.getKey().equals(nodeType))
					|| (NodeType.INCLUSIVEGATEWAY.getKey().equals(nodeType))
					|| (NodeType.SUBSTARTGATEWAY.getKey().equals(nodeType))
					|| (NodeType.SUBENDGATEWAY.getKey().equals(nodeType))
					|| (NodeType.SUBMULTISTARTGATEWAY.getKey()
							.equals(nodeType))) {
				return true;
			}
			boolean isGateway = behandIsGateway(po);
			if (isGateway) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Follows sequence records whose target is exec back to their source executions. A
	 * gateway-typed source returns its node from defId; otherwise the search recurses and the
	 * first non-null result stops the loop. No sequence records means null.
	 */
	private static IBpmNodeDefine getPreParallelBpmNodeDef(BpmExecPo exec,
			String defId) {
		if (exec == null) {
			return null;
		}
		IBpmNodeDefine bpmNodeDef = null;
		IBpmDefineReader bpmDefineReader = AppUtil
				.getBean(IBpmDefineReader.class);
		BpmExecSeqRepository bpmExecSeqRepository = AppUtil
				.getBean(BpmExecSeqRepository.class);
		BpmExecRepository bpmExecRepository = AppUtil
				.getBean(BpmExecRepository.class);
		List<BpmExecSeqPo> seqs = bpmExecSeqRepository
				.findByTargetExecId(exec.getId());
		BpmExecPo execPo = null;
		String nodeType = null;
		for (BpmExecSeqPo seq : seqs) {
			execPo = (BpmExecPo) bpmExecRepository
					.get(seq.getSrcProcExecId());
			if (BeanUtils.isEmpty(execPo)) {
				continue;
			}
			nodeType = execPo.getNodeType();
			if ((nodeType.equals(NodeType.PARALLELGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.INCLUSIVEGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.SUBSTARTGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.SUBENDGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.SUBMULTISTARTGATEWAY.getKey()))) {
				return bpmDefineReader
						.getNode(defId, execPo.getNodeId());
			}
			bpmNodeDef = getPreParallelBpmNodeDef(execPo, defId);
			if (bpmNodeDef != null) {
				break;
			}

		}

		return bpmNodeDef;
	}

	/**
	 * Forward twin of getPreParallelBpmNodeDef: follows sequence records whose source is exec to
	 * their target executions.
	 */
	private static IBpmNodeDefine getAfterParallelBpmNodeDef(BpmExecPo exec,
			String defId) {
		if (exec == null) {
			return null;
		}
		IBpmNodeDefine bpmNodeDef = null;
		IBpmDefineReader bpmDefineReader = AppUtil
				.getBean(IBpmDefineReader.class);
		BpmExecSeqRepository bpmExecSeqRepository = AppUtil
				.getBean(BpmExecSeqRepository.class);
		BpmExecRepository bpmExecRepository = AppUtil
				.getBean(BpmExecRepository.class);
		List<BpmExecSeqPo> seqs = bpmExecSeqRepository
				.findBySrcProcExecId(exec.getId());
		BpmExecPo execPo = null;
		String nodeType = null;
		for (BpmExecSeqPo seq : seqs) {
			execPo = (BpmExecPo) bpmExecRepository
					.get(seq.getTargetExecId());
			if (BeanUtils.isEmpty(execPo)) {
				continue;
			}
			nodeType = execPo.getNodeType();
			if ((nodeType.equals(NodeType.PARALLELGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.INCLUSIVEGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.SUBSTARTGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.SUBENDGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.SUBMULTISTARTGATEWAY.getKey()))) {
				return bpmDefineReader
						.getNode(defId, execPo.getNodeId());
			}
			bpmNodeDef = getAfterParallelBpmNodeDef(execPo, defId);
			if (bpmNodeDef != null) {
				break;
			}
		}
		return bpmNodeDef;
	}

	/**
	 * Shorthand that passes false as the isReject argument.
	 */
	public static List<IBpmNodeDefine> getHistoryListBpmNodeDefine(
			BpmExecPo currBpmExec, String bpmProcDefId, String nodeId,
			String direction) {
		return getHistoryListBpmNodeDefine(false, currBpmExec, bpmProcDefId,
				nodeId, direction);
	}

	/**
	 * Collects definition nodes along the execution chain starting at currBpmExec. The node for
	 * nodeId is added only if the definition has it and the instance has at least one completed
	 * execution of it. Recursion passes each linked execution's own node id, so the same node can
	 * appear several times when several paths reach it.
	 */
	public static List<IBpmNodeDefine> getHistoryListBpmNodeDefine(
			boolean isReject, BpmExecPo currBpmExec, String bpmProcDefId,
			String nodeId, String direction) {
		List<IBpmNodeDefine> resultList = new ArrayList<>();

		if (BeanUtils.isEmpty(currBpmExec)) {
			return resultList;
		}

		IBpmDefineReader bpmDefineReader = AppUtil
				.getBean(IBpmDefineReader.class);
		IBpmNodeDefine bpmNodeDef = bpmDefineReader.getNode(bpmProcDefId,
				nodeId);

		BpmExecRepository bpmExecRepository = AppUtil
				.getBean(BpmExecRepository.class);
		List<BpmExecPo> execCompletes = bpmExecRepository
				.findByInstNodeStatus(currBpmExec.getProcInstId(), nodeId,
						BpmExecPo.EXEC_STATUS_COMPLETE);
		if ((bpmNodeDef != null) && (!resultList.contains(bpmNodeDef))
				&& (BeanUtils.isNotEmpty(execCompletes))) {
			resultList.add(bpmNodeDef);
		}
		List<IBpmNodeDefine> resultListTmp = null;
		BpmExecPo tmpBpmExec = null;
		List<BpmExecPo> execList;
		if ("pre".equals(direction)) {
			execList = currBpmExec.getSrcExecList();
			if (BeanUtils.isEmpty(execList)) {
				return resultList;
			}

			// Upstream: each source execution is reloaded by id before recursing, so its own
			// source list is filled for the next level.
			for (BpmExecPo po : execList) {
				tmpBpmExec = (BpmExecPo) bpmExecRepository
						.get(po.getId());
				if (BeanUtils.isEmpty(tmpBpmExec)) {
					continue;
				}
				resultListTmp = getHistoryListBpmNodeDefine(tmpBpmExec,
						bpmProcDefId, tmpBpmExec.getNodeId(), direction);
				if (BeanUtils.isNotEmpty(resultListTmp)) {
					resultList.addAll(resultListTmp);
				}
			}
		} else {
			// Downstream: child executions are found by parent id, and an empty result ends the
			// walk at this level.
			execList = bpmExecRepository.findByPId(currBpmExec.getId());
			if (BeanUtils.isEmpty(execList)) {
				return resultList;
			}

			for (BpmExecPo subBpmExec : execList) {
				if (BeanUtils.isEmpty(subBpmExec)) {
					continue;
				}
				resultListTmp = getHistoryListBpmNodeDefine(subBpmExec,
						bpmProcDefId, subBpmExec.getNodeId(), direction);
				if (BeanUtils.isNotEmpty(resultListTmp)) {
					resultList.addAll(resultListTmp);
				}
			}
		}
		return resultList;
	}

	/**
	 * True when any node lying between the two nodes in the history is a sub-multi-start or
	 * sub-end gateway; an empty intersection gives false.
	 */
	public static boolean hasMultiGatewayByBetweenNode(BpmExecPo currBpmExec,
			String bpmProcDefId, String startNodeId, String endNodeId) {
		List<IBpmNodeDefine> list = getHistoryListByBetweenNode(currBpmExec,
				bpmProcDefId, startNodeId, endNodeId);
		for (IBpmNodeDefine bpmNodeDef : list) {
			String nodeType = bpmNodeDef.getType().getKey();
			if ((nodeType.equals(NodeType.SUBMULTISTARTGATEWAY.getKey()))
					|| (nodeType.equals(NodeType.SUBENDGATEWAY.getKey()))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Intersects by node id the nodes reached downstream (starting with startNodeId) and upstream
	 * (starting with endNodeId); both walks start from currBpmExec. Each match on the start side
	 * is added once per equal entry on the end side. Example: X once in both lists gives [X], but
	 * X twice in the upstream list gives [X, X].
	 */
	public static List<IBpmNodeDefine> getHistoryListByBetweenNode(
			BpmExecPo currBpmExec, String bpmProcDefId, String startNodeId,
			String endNodeId) {
		List<IBpmNodeDefine> list = new ArrayList<>();
		List<IBpmNodeDefine> listStartNodeIdAfter = getHistoryListBpmNodeDefine(
				currBpmExec, bpmProcDefId, startNodeId, "after");

		List<IBpmNodeDefine> listEndNodeIdPre = getHistoryListBpmNodeDefine(
				currBpmExec, bpmProcDefId, endNodeId, "pre");

		for (IBpmNodeDefine startAfter : listStartNodeIdAfter) {
			for (IBpmNodeDefine endPre : listEndNodeIdPre) {
				if (startAfter.getNodeId().equals(endPre.getNodeId())) {
					list.add(startAfter);
				}
			}
		}
		return list;
	}

	/**
	 * The activity id and process instance id are read before the three DAO adjustments. Two
	 * adjustments are keyed by the execution id and one by the process instance id. Afterwards the
	 * execution whose id equals the process instance id is reloaded and given the saved activity
	 * id through the domain update. Returns true whenever no exception is thrown.
	 */
	public static boolean multipleInstancesRejectAdjust(
			String rejectAfterExecutionId) {
		ActExecutionRepository actExecutionRepository = AppUtil
				.getBean(ActExecutionRepository.class);
		ActExecutionPo currentExecution = (ActExecutionPo) actExecutionRepository
				.get(rejectAfterExecutionId);

		String nodeId = currentExecution.getActId();
		String actProcInstanceId = currentExecution.getProcInstId();
		BpmTaskDao bpmTaskDao = AppUtil.getBean(BpmTaskDao.class);
		bpmTaskDao.multipleInstancesRejectAdjust(rejectAfterExecutionId);
		ActTaskDao actTaskDao = AppUtil.getBean(ActTaskDao.class);
		actTaskDao.multipleInstancesRejectAdjust(rejectAfterExecutionId);
		ActExecutionDao actExecutionDao = AppUtil
				.getBean(ActExecutionDao.class);
		actExecutionDao
				.multipleInstancesRejectAdjust(actProcInstanceId);
		// Reloaded after the DAO calls so that the update starts from the row as those adjustments
		// left it, not from the copy read earlier.
		currentExecution = (ActExecutionPo) actExecutionRepository
				.get(actProcInstanceId);
		currentExecution.setActId(nodeId);
		ActExecution actExecutionDomain = actExecutionRepository.newInstance(currentExecution);
		actExecutionDomain.update();
		return true;
	}
}
