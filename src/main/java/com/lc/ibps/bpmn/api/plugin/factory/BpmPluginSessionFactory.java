/*
 * Spring component that builds plugin sessions. Each call returns a new session that wraps either
 * the given variables or the given task and command, with no caching.
 */
package com.lc.ibps.bpmn.api.plugin.factory;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.plugin.session.BpmUserCalcPluginSession;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：插件会话工厂
 * </pre>
 */
@Component
public class BpmPluginSessionFactory {

	/**
	 * 构建人员计算插件会话
	 */
	public BpmUserCalcPluginSession buildBpmUserCalcPluginSession(Map<String, Object> variables) {
		// A null map is accepted, because the session constructor replaces it with an empty
		// HashMap.
		return new BpmUserCalcPluginSession(variables);
	}

	/**
	 * 构建任务动作插件会话
	 */
	public TaskActionPluginSession buildTaskActionPluginSession(BpmDelegateTask task, TaskFinishCmd cmd) {
		return new TaskActionPluginSession(task, cmd);
	}

}
