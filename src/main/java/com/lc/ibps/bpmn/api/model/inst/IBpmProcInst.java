/*
 * Read-only view of a process instance with its identifiers and status, while the two Short
 * constants encode the forbidden flag as 1 or 0.
 */
package com.lc.ibps.bpmn.api.model.inst;

/**
 * <pre>
 * 描述：流程实例
 * </pre>
 */
public interface IBpmProcInst {

	/** 禁用 */
	Short FORBIDDEN_YES = 1;
	/** 未禁用 */
	Short FORBIDDEN_NO = 0;

	String getId();

	String getSubject();

	String getProcDefId();

	String getProcDefKey();

	String getProcDefName();

	/** 引擎流程实例ID */
	String getBpmnInstId();

	/** 业务主键 */
	String getBizKey();

	String getParentInstId();

	String getStatus();

	String getCreateBy();

}
