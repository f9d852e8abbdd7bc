/*
 * Spring application event whose source is a DoNextModel; the same class is used before and after
 * handling.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * <pre>
 * 描述：任务办理事件（办理前、办理后各发布一次），事件源为 DoNextModel。
 * </pre>
 */
public class DoNextEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public DoNextEvent(DoNextModel model) {
		super(model);
	}
}
