/*
 * Builds approval records (BpmApprovePo) for tasks, in two forms. One is for a raw engine task,
 * where the single qualified approver is a given user and the process definition is mapped from
 * the engine's definition ID. The other is for a process task, where the qualified approvers are
 * the task's stored candidate identities. Neither sets a status, and only the engine-task form
 * assigns an ID and stamps the current time.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：审批记录的构建工具。
 * </pre>
 */
public class BpmApprovalUtil {

	/**
	 * 引擎任务的审批记录：有审批资格的人为该用户（JSON数组 [{"id":..,"type":"employee"}]），状态由调用者设置。
	 *
	 * @param task 引擎任务
	 * @param supInstId 父流程实例ID
	 * @param procInstId 流程实例ID
	 * @param userId 有审批资格的用户
	 */
	public static BpmApprovePo buildTaskBpmApproval(ActTaskPo task, String supInstId, String procInstId, String userId) {
		// The engine's definition ID is translated to the platform's definition, whose own ID is
		// stored below.
		IBpmDefine define = AppUtil.getBean(BpmDefineService.class).getByBpmnDefId(task.getProcDefId());
		if (define == null) {
			// An engine definition with no matching platform definition aborts the build.
			throw new BaseException("引擎流程定义【" + task.getProcDefId() + "】没有对应的流程定义！");
		}

		Map<String, String> qualfied = new HashMap<String, String>();
		qualfied.put("id", userId);
		qualfied.put("type", BpmIdentity.TYPE_EMPLOYEE);

		BpmApprovePo approve = new BpmApprovePo();
		// A new unique ID is assigned here, while the process-task overload leaves the ID unset.
		approve.setId(UniqueIdUtil.getId());
		approve.setProcDefId(define.getDefId());
		approve.setProcInstId(procInstId);
		approve.setSupInstId(supInstId);
		approve.setTaskId(task.getId());
		approve.setTaskKey(task.getTaskDefKey());
		approve.setTaskName(task.getName());
		// A one-element list makes qualfieds a JSON array even for one user, the same shape the
		// other overload writes.
		approve.setQualfieds(JacksonUtil.toJsonString(Collections.singletonList(qualfied)));
		approve.setCreateTime(new Date());
		return approve;
	}

	/**
	 * 流程任务的审批记录：有审批资格的人为任务的候选人（JSON数组 [{"id":..,"type":..,"name":..}]），状态由调用者设置。
	 *
	 * @param bpmTask 流程任务
	 * @param instance 任务所属的流程实例，可为空
	 */
	public static BpmApprovePo buildTaskBpmApproval(BpmTaskPo bpmTask, IBpmProcInst instance) {
		BpmApprovePo approve = new BpmApprovePo();
		// Here the task already holds the platform definition ID, so no engine lookup is needed.
		approve.setProcDefId(bpmTask.getProcDefId());
		approve.setProcInstId(bpmTask.getProcInstId());
		if (instance != null) {
			// supInstId is the instance's parent, and stays unset when no instance is given.
			approve.setSupInstId(instance.getParentInstId());
		}
		approve.setTaskId(bpmTask.getTaskId());
		// The node ID serves as the task key.
		approve.setTaskKey(bpmTask.getNodeId());
		approve.setTaskName(bpmTask.getName());
		List<Map<String, String>> qualfieds = new ArrayList<Map<String, String>>();
		// Candidates are looked up by the task record's own ID, while taskId above stores the
		// engine task ID.
		for (BpmIdentity identity : AppUtil.getBean(BpmTaskRepository.class).findIdentitysByTask(bpmTask.getId())) {
			// Insertion order keeps each JSON object's keys as id, type, name.
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("id", identity.getId());
			map.put("type", identity.getType());
			map.put("name", identity.getName());
			qualfieds.add(map);
		}
		approve.setQualfieds(JacksonUtil.toJsonString(qualfieds));
		// Keeps the task's creation time rather than the current time.
		approve.setCreateTime(bpmTask.getCreateTime());
		return approve;
	}
}
