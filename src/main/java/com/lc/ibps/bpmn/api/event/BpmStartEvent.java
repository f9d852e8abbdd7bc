/*
 * Spring application event whose source is a BpmStartModel; listeners read the timing from the
 * model.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * <pre>
 * 描述：流程启动事件（启动前、启动后各发布一次），事件源为 BpmStartModel。
 * </pre>
 */
public class BpmStartEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public BpmStartEvent(BpmStartModel model) {
		super(model);
	}
}
