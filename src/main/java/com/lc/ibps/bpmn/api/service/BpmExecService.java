package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * <pre>
 * 描述：流程执行堆栈服务
 * </pre>
 */
public interface BpmExecService {

	/**
	 * 任务创建时入栈
	 */
	void push(BpmDelegateTask task);

	/**
	 * 自动任务入栈
	 */
	void pushAutoTask(BpmDelegateExecution execution);

	/**
	 * 出栈到目标节点
	 */
	void pop(String instId, String currentNode, String currentToken, String handleMode, String destinationNode,
			String destinationToken, String userId);

	/**
	 * 出栈到开始节点
	 */
	void popToStart(String instId, String currentNode, String handleMode, String userId);

}
