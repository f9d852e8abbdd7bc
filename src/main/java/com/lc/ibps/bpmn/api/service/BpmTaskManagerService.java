package com.lc.ibps.bpmn.api.service;

/**
 * <pre>
 * 描述：流程任务管理服务
 * </pre>
 */
public interface BpmTaskManagerService {

	/**
	 * 按任务ID（逗号分隔）结束其流程
	 */
	void endProcessByTaskIds(String taskIds, String messageType, String cause, String curUser) throws Exception;

}
