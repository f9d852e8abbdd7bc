/*
 * Read contract for the data a workflow action carries through one call. BaseActionCmd implements
 * it, and ProcInstCmd and TaskFinishCmd extend it for starting an instance and for handling a
 * task.
 */
package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.List;
import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;

/**
 * <pre>
 * 描述：流程动作命令：一次调用的用户、流程实例、流程变量、运行期变量、业务数据与跳转信息。
 * </pre>
 */
public interface ActionCmd {

	/** 流程实例ID（模块的实例记录ID） */
	String getInstId();

	/**
	 * Id of the user performing the action.
	 */
	String getCurUser();

	String getCurUserName();

	String getTenantId();

	/** 是否超级用户（不受任务锁定限制） */
	boolean isSuperUser();

	String getBusinessKey();

	/** 业务数据（JSON） */
	String getBusData();

	/** 业务数据保存方式：table、instance、pair、pk */
	String getDataMode();

	String getFormOptions();

	Integer getVersion();

	/**
	 * Holds a jump type key; JumpType defines common for normal flow along the diagram.
	 */
	String getJumpType();

	/** 目标节点ID */
	String getDestination();

	/** 调用方指定的节点人员 */
	String getNodeUsers();

	/** 按节点ID指定的执行人 */
	Map<String, List<BpmIdentity>> getBpmIdentities();

	/** 本次保存的业务对象，按业务对象编码 */
	Map<String, DataObjectModel> getBoInstDataMap();

	/** 流程变量 */
	Map<String, Object> getVariables();

	<T> T getVariable(String key);

	/**
	 * Adds or replaces one process variable carried by this call.
	 */
	void addVariable(String key, Object value);

	/** 运行期变量：只在本次调用中传递，不进入流程引擎 */
	<T> T getTransitVars(String key);

	/** 创建命令时线程上的请求属性，异步执行时恢复 */
	RequestAttributes getServletRequestAttributes();

	/** 创建命令时线程上的日志上下文，异步执行时恢复 */
	Map<String, String> getMDC();
}
