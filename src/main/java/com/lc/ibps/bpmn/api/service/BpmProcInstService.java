/*
 * Process instance service: start an instance from a command, suspend or recover it by id, check
 * whether it is suspended, and fetch it by id or by engine instance id. Suspend and recover each
 * have a short form and a form that also takes an already flag and a cause, and every form returns
 * a boolean.
 */
package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * <pre>
 * 描述：流程实例服务
 * </pre>
 */
public interface BpmProcInstService {

	/**
	 * 启动流程实例
	 */
	IBpmProcInst startProcInst(ProcInstCmd procInstCmd);

	/**
	 * 挂起流程实例（引擎的流程实例ID）
	 */
	boolean suspendProcInst(String processInstId);

	/**
	 * 挂起流程实例，already为真时引擎实例已挂起
	 */
	boolean suspendProcInst(String processInstId, boolean already, String cause);

	/**
	 * 恢复流程实例（引擎的流程实例ID）
	 */
	boolean recoverProcInst(String processInstId);

	/**
	 * 恢复流程实例，already为真时引擎实例已恢复
	 */
	boolean recoverProcInst(String processInstId, boolean already, String cause);

	boolean isSuspendByInst(String processInstId);

	IBpmProcInst getProcInst(String processInstId);

	IBpmProcInst getProcInstByBpmnInst(String bpmnInstId);

}
