package com.lc.ibps.bpmn.api.plugin.runtime;

import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

/**
 * <pre>
 * 描述：任务动作处理器（同意、反对、驳回等）
 * </pre>
 */
public interface ITaskActionHandler {

	/**
	 * 执行任务动作
	 *
	 * @return 是否执行成功
	 */
	boolean execute(TaskActionPluginSession session, ITaskActionHandlerDefine define);

}
