/*
 * When a task ends up with no executor, sends an inner system message to the configured admins
 * naming the process subject and task, together with the task, node, engine instance and
 * definition IDs and the computed identity list.
 */
package com.lc.ibps.bpmn.listener;

import java.util.Arrays;
import java.util.List;

import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.event.NoExecutorEvent;
import com.lc.ibps.bpmn.api.event.NoExecutorModel;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;

/**
 * <pre>
 * 描述：任务没有执行人时（NoExecutorEvent）通知管理员（设置 admin.id，逗号分隔）。
 * </pre>
 */
@Component
public class NoExecutorEventListener implements ApplicationListener<NoExecutorEvent> {

	@Override
	public void onApplicationEvent(NoExecutorEvent event) {
		NoExecutorModel model = (NoExecutorModel) event.getSource();
		// The admin.id property defaults to "1". It is split on commas without trimming, so "1, 2"
		// gives the receivers "1" and " 2".
		List<String> receivers = Arrays.asList(AppUtil.getProperty("admin.id", "1").split(","));
		String title = String.format("流程【%s】的任务【%s】没有执行人", model.getSubject(), model.getName());
		String content = title + "；任务ID=" + model.getTaskId() + "，节点ID=" + model.getNodeId() + "，引擎流程实例ID="
				+ model.getBpmnInstId() + "，引擎流程定义ID=" + model.getBpmnDefId() + "；计算出的执行人="
				+ model.getIdentifyList() + "。";
		// The sender is ID -1 named system, and the message goes out as an inner-type plain-text
		// message.
		MessageQueueProductorUtil.send("-1", "system", MessageType.INNER.value(), receivers, null, title, content,
				ContentType.PLAIN.name(), null, null);
	}

}
