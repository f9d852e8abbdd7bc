/*
 * Runs the process-level handler configured for a start event. It reads the extension attributes
 * of the started instance's process definition, picks the pre-start or post-start handler
 * according to the event's AOP type, and invokes that handler with the start command. When the
 * definition has no extension attributes, or the chosen handler string is empty, it does nothing.
 */
package com.lc.ibps.bpmn.listener;

import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.BpmStartEvent;
import com.lc.ibps.bpmn.api.event.BpmStartModel;
import com.lc.ibps.bpmn.api.exception.HandlerException;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.utils.HandlerUtil;

/**
 * <pre>
 * 描述：流程启动事件（BpmStartEvent）：启动前执行流程的前置处理器，启动后执行后置处理器
 * （流程属性 prevHandler、postHandler，格式 beanName.method，参数为启动命令）。
 * </pre>
 */
@Component
public class BpmStartEventListener implements ApplicationListener<BpmStartEvent> {

	@Override
	public void onApplicationEvent(BpmStartEvent event) {
		BpmStartModel model = (BpmStartModel) event.getSource();
		BpmDefineAttributes attributes = AppUtil.getBean(IBpmDefineReader.class)
				.getBpmProcDefine(model.getInstance().getProcDefId()).getBpmProcExtendDefine().getExtendAttributes();
		if (attributes == null) {
			return;
		}
		// Any AOP type other than PREV, including null, selects the post handler.
		String handler = AopType.PREV.equals(model.getAopType()) ? attributes.getPrevHandler()
				: attributes.getPostHandler();
		if (StringUtil.isEmpty(handler)) {
			return;
		}
		try {
			HandlerUtil.invokeHandler(model.getActionCmd(), handler);
		} catch (Exception ex) {
			// Any failure inside the handler is rethrown as HandlerException, keeping the original
			// message and cause, so it propagates to whoever published the event.
			throw new HandlerException(ex.getMessage(), ex);
		}
	}

}
