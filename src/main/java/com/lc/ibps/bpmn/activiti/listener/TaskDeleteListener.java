/*
 * Engine event listener that removes the module's own task records and their executors whenever
 * the engine deletes a task. For each deleted entity that is a TaskEntity, it deletes the module
 * records whose relate-task id equals the engine task id; other entities are ignored.
 */
package com.lc.ibps.bpmn.activiti.listener;

import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.impl.persistence.entity.TaskEntity;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * <pre>
 * 描述：引擎删除任务后（ENTITY_DELETED 的任务：完成、跳转、多实例结束、流程实例删除都经过这里），
 * 删除对应的流程任务及其执行人。
 * </pre>
 */
public class TaskDeleteListener implements ActivitiEventListener {

	/**
	 * Expects every event it receives to carry an entity, so it must be registered only for entity
	 * event types; any other event makes the cast below throw ClassCastException.
	 */
	@Override
	public void onEvent(ActivitiEvent event) {
		Object entity = ((ActivitiEntityEvent) event).getEntity();
		if (!(entity instanceof TaskEntity)) {
			return;
		}
		BpmTask bpmTask = AppUtil.getBean(BpmTaskRepository.class).newInstance();
		bpmTask.delByRelateTaskId(((TaskEntity) entity).getId());
	}

	/**
	 * Returning true makes an error in onEvent propagate, so the engine operation that deleted the
	 * task fails too instead of the error being logged and skipped.
	 */
	@Override
	public boolean isFailOnException() {
		return true;
	}

}
