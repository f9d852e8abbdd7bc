/*
 * Looks up, by action name, a task action handler and, separately, the definition passed to it.
 */
package com.lc.ibps.bpmn.api.plugin.task;

import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;

/**
 * <pre>
 * 描述：任务动作处理器配置，按动作名取处理器及其定义
 * </pre>
 */
public interface TaskActionHandlerConfig {

	ITaskActionHandler getTaskActionHandler(String actionName);

	ITaskActionHandlerDefine getTaskActionHandlerDef(String actionName);

}
