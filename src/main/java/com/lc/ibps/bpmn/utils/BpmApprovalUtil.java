package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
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
		IBpmDefine define = AppUtil.getBean(BpmDefineService.class).getByBpmnDefId(task.getProcDefId());
		if (define == null) {
			throw new BaseException("引擎流程定义【" + task.getProcDefId() + "】没有对应的流程定义！");
		}

		Map<String, String> qualfied = new HashMap<String, String>();
		qualfied.put("id", userId);
		qualfied.put("type", BpmIdentity.TYPE_EMPLOYEE);

		BpmApprovePo approve = new BpmApprovePo();
		approve.setId(UniqueIdUtil.getId());
		approve.setProcDefId(define.getDefId());
		approve.setProcInstId(procInstId);
		approve.setSupInstId(supInstId);
		approve.setTaskId(task.getId());
		approve.setTaskKey(task.getTaskDefKey());
		approve.setTaskName(task.getName());
		approve.setQualfieds(JacksonUtil.toJsonString(Collections.singletonList(qualfied)));
		approve.setCreateTime(new Date());
		return approve;
	}
}
