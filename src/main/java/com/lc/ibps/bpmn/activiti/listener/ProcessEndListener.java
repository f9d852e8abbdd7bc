/*
 * Finds the module's instance record by the engine's process instance id and returns quietly when
 * none exists. Otherwise it sets end status, end time, duration and result, and saves the record.
 * It then archives and deletes the approval records and copies the instance to history before
 * deleting the live record.
 */
package com.lc.ibps.bpmn.activiti.listener;

import java.util.Date;

import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

/**
 * <pre>
 * 描述：引擎的流程实例走到结束时（PROCESS_COMPLETED）结束流程实例记录：
 * 状态为结束，记下结束时间、时长和最后的办理动作，审批记录归档，实例转入历史。
 * （人工结束由 BpmProcInstServiceImpl.endProcInst 处理，引擎删除实例时不经过这里。）
 * </pre>
 */
public class ProcessEndListener implements ActivitiEventListener {

	@Override
	public void onEvent(ActivitiEvent event) {
		ExecutionEntity processInstance = (ExecutionEntity) ((ActivitiEntityEvent) event).getEntity();
		BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		BpmInstPo inst = bpmInstRepository.getByInstId(processInstance.getId());
		if (inst == null) {
			return;
		}
		String instId = inst.getId();
		Date now = new Date();
		inst.setStatus(ProcInstStatus.STATUS_END.getKey());
		inst.setEndTime(now);
		// The duration is in milliseconds. Example: a record created 90000 ms before the end gets
		// 90000.
		inst.setDuration(now.getTime() - inst.getCreateTime().getTime());
		// This is the command running for this instance right now. Only a task-finish command
		// supplies a result, such as agree from the example.
		ActionCmd cmd = BpmnContextUtil.getActionCmd(instId);
		if (cmd instanceof TaskFinishCmd) {
			inst.setResultType(((TaskFinishCmd) cmd).getActionName());
		}
		BpmInst bpmInst = bpmInstRepository.newInstance(inst);
		// The record is saved with its end fields before createHistory runs for the same instance
		// id.
		bpmInst.update();

		BpmApprove bpmApprove = AppUtil.getBean(BpmApproveRepository.class).newInstance();
		// Approvals are archived before they are deleted. In the other order there would be
		// nothing left to archive.
		bpmApprove.archiveHistory(instId);
		bpmApprove.delByInstId(instId);

		bpmInst.createHistory(instId);
		bpmInst.delete(instId);
	}

	@Override
	public boolean isFailOnException() {
		return true;
	}

}
