/*
 * Task view with platform and engine identifiers for the task, instance and definition, plus
 * computed and assigned executors and a skip result that can be set.
 */
package com.lc.ibps.bpmn.api.model.task;

import java.util.List;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

/**
 * <pre>
 * 描述：流程任务
 * </pre>
 */
public interface IBpmTask {

	String getId();

	/** 引擎任务ID */
	String getTaskId();

	String getName();

	String getSubject();

	String getNodeId();

	/** 流程实例ID */
	String getProcInstId();

	/** 流程定义ID */
	String getProcDefId();

	/** 引擎流程实例ID */
	String getBpmnInstId();

	/** 引擎流程定义ID */
	String getBpmnDefId();

	/** 计算得到的执行人 */
	List<BpmIdentity> getIdentityList();

	/** 指定的执行人 */
	List<BpmIdentity> getAssignIdentityList();

	/** 是否跳过的判断结果 */
	SkipRes getSkipResult();

	void setSkipResult(SkipRes skipResult);

}
