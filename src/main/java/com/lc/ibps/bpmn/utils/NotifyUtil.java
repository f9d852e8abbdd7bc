/*
 * Builds plain-text task messages and hands them to the message queue producer. The new-task path
 * collects user receivers from the identity list and reads the notify types from the process
 * instance for the node. It then sends one message per type. The single-user path sends one
 * message to one receiver, with the current user as sender.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.event.NotifyTaskModel;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：任务消息通知，经消息服务发出。
 * </pre>
 */
public class NotifyUtil {

	/**
	 * 新任务通知：按节点（或流程）设置的通知类型，每种类型一条消息发给任务的接收人；没有设置通知类型时不发。
	 *
	 * @param model 新任务的通知数据
	 */
	public static void publishNotifyEvent(NotifyTaskModel model) {
		// Only entries with an empty type or the employee type count as users. Group identities
		// are skipped, not expanded. Duplicate IDs are dropped, and first-seen order is kept.
		List<String> receivers = new ArrayList<String>();
		if (model.getIdentityList() != null) {
			for (Map<String, String> identity : model.getIdentityList()) {
				String id = identity.get("id");
				String type = identity.get("type");
				boolean isUser = StringUtil.isEmpty(type) || BpmIdentity.TYPE_EMPLOYEE.equals(type);
				if (isUser && StringUtil.isNotEmpty(id) && !receivers.contains(id)) {
					receivers.add(id);
				}
			}
		}
		// Returning before the instance lookup means a task with no direct user receivers costs no
		// database read and sends nothing.
		if (receivers.isEmpty()) {
			return;
		}
		IBpmProcInst instance = AppUtil.getBean(BpmInstRepository.class).get(model.getProcInstId());
		// A missing instance gives a null type, which the blank check below turns into "send
		// nothing".
		String notifyType = instance == null ? null : BpmUtil.getNotifyType(instance, model.getNodeId());
		if (StringUtil.isBlank(notifyType)) {
			return;
		}

		String subject = "待办任务：" + model.getSubject();
		StringBuilder content = new StringBuilder();
		content.append("流程【").append(model.getSubject()).append("】的任务【").append(model.getNodeName()).append("】待您办理");
		if (StringUtil.isNotBlank(model.getOpinion())) {
			content.append("，上一步意见：").append(model.getOpinion());
		}
		content.append("。");
		// The setting is a comma-separated list. For example, "a, ,b" sends two messages, typed
		// "a" and "b", because each piece is trimmed and blank pieces are skipped.
		for (String type : notifyType.split(",")) {
			if (StringUtil.isNotBlank(type)) {
				// New-task messages use a fixed system sender and no template key. Every type gets
				// the same receivers, subject and content.
				MessageQueueProductorUtil.send("-1", "system", type.trim(), receivers, null, subject, content.toString(),
						ContentType.PLAIN.name(), null, null);
			}
		}
	}

	/**
	 * 给一个用户发一条任务消息。
	 *
	 * @param task 任务
	 * @param reason 原因（消息正文）
	 * @param receiverId 接收人
	 * @param notifyType 消息类型
	 * @param templateKey 消息模板类型（TemplateType）
	 * @param curUser 发送人
	 */
	public static void notify(BpmTaskPo task, String reason, String receiverId, String notifyType, String templateKey, String curUser) {
		// The sender name is looked up as an employee. If the ID is not found, PartyUtil.get
		// returns null, and that null is what is passed on.
		String senderName = PartyUtil.get(PartyType.EMPLOYEE.getValue(), curUser);
		String subject = "任务通知：" + task.getSubject();
		StringBuilder content = new StringBuilder();
		content.append("流程【").append(task.getSubject()).append("】的任务【").append(task.getName()).append("】");
		// A blank reason leaves the content ending after the task name, with no colon.
		if (StringUtil.isNotBlank(reason)) {
			content.append("：").append(reason);
		}
		MessageQueueProductorUtil.send(curUser, senderName, notifyType, Collections.singletonList(receiverId), null, subject,
				content.toString(), ContentType.PLAIN.name(), templateKey, null);
	}
}
