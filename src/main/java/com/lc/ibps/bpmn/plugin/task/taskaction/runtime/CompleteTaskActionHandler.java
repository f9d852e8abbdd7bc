/*
 * Completes a task for agree and oppose. It saves the approval, votes when the node is a sign
 * node, and then completes the engine task with the command's variables. When a vote closes a
 * round, the computed sign result reaches the engine through those same variables. A destination
 * is passed only when the jump type is not common; otherwise it is null and the engine follows the
 * normal flow.
 */
package com.lc.ibps.bpmn.plugin.task.taskaction.runtime;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.JumpType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.VoteResult;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.plugin.task.taskaction.def.TaskActionHandlerDefine;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：同意、反对：记录审批意见后完成任务，按流程的流转继续；
 * 命令指定了目标节点（跳转方式不是 common）时完成任务并跳转到目标节点。
 * 会签节点先投票：投票记入任务的会签数据，本轮最后一票投出时算出会签结果
 * （全部同意为会签通过，否则会签不通过），写入本轮的会签数据和流程变量 signResult_节点ID。
 * </pre>
 */
@Component
public class CompleteTaskActionHandler extends AbstractTaskActionHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(CompleteTaskActionHandler.class);

	/** 会签结果的流程变量名前缀，后接节点ID */
	private static final String SIGN_RESULT_VAR = "signResult_";

	@Resource
	private BpmTaskSignRepository bpmTaskSignRepository;

	@Override
	protected void execute(IbpsTaskFinishCmd cmd, BpmTaskPo bpmTask, BpmDelegateTask delegateTask,
			TaskActionHandlerDefine define) {
		// The approval is saved before voting, so the record exists even when sign data is missing
		// and no vote is counted.
		saveApproval(cmd, bpmTask, define.getApprovalStatus());

		Map<String, Object> variables = cmd.getVariables();
		IBpmNodeDefine node = bpmDefineReader.getNode(bpmTask.getProcDefId(), bpmTask.getNodeId());
		if (node instanceof SignNodeDefine) {
			vote(cmd, bpmTask, define.getActionName(), variables);
		}

		// Example: jump type "COMMON" (case ignored) gives a null destination even if one is set;
		// any other jump type, including null, passes cmd.getDestination().
		String destination = JumpType.COMMON.getKey().equalsIgnoreCase(cmd.getJumpType()) ? null : cmd.getDestination();
		natTaskService.completeTask(delegateTask.getId(), destination, variables);
	}

	/**
	 * 会签投票；本轮全部投票后把会签结果放入流程变量。
	 */
	private void vote(IbpsTaskFinishCmd cmd, BpmTaskPo bpmTask, String actionName, Map<String, Object> variables) {
		BpmTaskSignPo sign = getSign(bpmTask.getTaskId(), cmd.getCurUser());
		// Missing sign data only logs a warning; the task still completes, just without a vote.
		if (BeanUtils.isEmpty(sign)) {
			LOGGER.warn("会签任务【{}】没有会签数据，不计票。", bpmTask.getName());
			return;
		}
		sign.setVoteResult(actionName);
		BpmTaskSign bpmTaskSignDomain = bpmTaskSignRepository.newInstance(sign);
		// The vote is stored before the round is read, so the query below already includes it.
		bpmTaskSignDomain.vote(cmd.getCurUser());

		// A round is every sign row with the same instance, node and batch.
		List<BpmTaskSignPo> votes = bpmTaskSignRepository.getVoteByInstNode(sign.getInstId(), sign.getNodeId(), sign.getBatch());
		boolean allAgree = true;
		for (BpmTaskSignPo vote : votes) {
			// Any vote still marked NO means someone has not voted yet, so no result is computed.
			if (VoteResult.NO.getKey().equals(vote.getVoteResult())) {
				// 本轮还有人未投票
				return;
			}
			if (!NodeStatus.AGREE.getKey().equals(vote.getVoteResult())) {
				allAgree = false;
			}
		}
		// Example: votes agree, agree, oppose give sign-no-pass, while three agrees give
		// sign-pass; any value other than the agree key counts against.
		String signResult = allAgree ? NodeStatus.SIGN_PASS.getKey() : NodeStatus.SIGN_NO_PASS.getKey();
		for (BpmTaskSignPo vote : votes) {
			vote.setSignResult(signResult);
			// One domain object is reused for every vote by swapping its data before each update.
			bpmTaskSignDomain.setData(vote);
			bpmTaskSignDomain.update();
		}
		// The variable name is signResult_ followed by the node ID, for example signResult_Task1.
		variables.put(SIGN_RESULT_VAR + sign.getNodeId(), signResult);
	}

	/**
	 * 任务的会签数据：先按任务和当前用户取，没有时取任务的第一条。
	 */
	private BpmTaskSignPo getSign(String taskId, String curUser) {
		bpmTaskSignRepository.setForUpdate();
		try {
			// Prefers the current user's own row; otherwise falls back to the first row found for
			// the task, whoever it belongs to.
			BpmTaskSignPo sign = bpmTaskSignRepository.getByTaskId(taskId, curUser);
			if (BeanUtils.isNotEmpty(sign)) {
				return sign;
			}
			List<BpmTaskSignPo> signs = bpmTaskSignRepository.findByTaskId(taskId);
			return BeanUtils.isEmpty(signs) ? null : signs.get(0);
		} finally {
			// Runs in finally, so for-update mode is cleared even when a lookup throws.
			bpmTaskSignRepository.removeForUpdate();
		}
	}
}
