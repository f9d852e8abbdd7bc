/*
 * Spring application event whose source is a NoExecutorModel describing the task left without
 * executors.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * <pre>
 * 描述：任务没有执行人事件，事件源为 NoExecutorModel。
 * </pre>
 */
public class NoExecutorEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public NoExecutorEvent(NoExecutorModel model) {
		super(model);
	}
}
