/*
 * Routes each task-completion event to BpmDoNextService, calling before() for the PREV phase and
 * after() for every other phase.
 */
package com.lc.ibps.bpmn.listener;

import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.event.DoNextEvent;
import com.lc.ibps.bpmn.api.event.DoNextModel;
import com.lc.ibps.bpmn.api.service.BpmDoNextService;

import javax.annotation.Resource;

import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：任务办理事件的监听：办理前（PREV）保存业务数据并执行节点的前置处理器，
 * 办理后（POST）执行后置处理器。在发布事件的线程和事务中同步执行，失败时办理失败。
 * </pre>
 */
@Component
public class DoNextEventListener implements ApplicationListener<DoNextEvent> {

	@Resource
	private BpmDoNextService bpmDoNextService;

	@Override
	public void onApplicationEvent(DoNextEvent event) {
		DoNextModel model = (DoNextModel) event.getSource();
		// PREV.equals is called on the constant, so a null AOP type does not throw and goes to
		// after().
		if (AopType.PREV.equals(model.getAopType())) {
			bpmDoNextService.before(model);
		} else {
			bpmDoNextService.after(model);
		}
	}
}
