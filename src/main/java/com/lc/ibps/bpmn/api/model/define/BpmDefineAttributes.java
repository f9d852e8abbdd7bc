/*
 * Mutable bean that holds a process definition's settings as strings and flags, and toList
 * flattens them into name/value Attribute pairs. Setters store values as given, with no checks.
 * toList reads the current fields on each call, so it always shows the latest state. String fields
 * that are null or empty are left out of the list. The four boolean flags are always written as
 * "true" or "false", because String.valueOf of a boolean is never empty.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.node.Attribute;

/**
 * <pre>
 * 描述：流程定义的自定义属性（流程属性设置）
 * </pre>
 */
public class BpmDefineAttributes {

	/** 流程状态：draft、deploy、forbidden、forbidden_instance */
	private String status;
	/** 测试状态：test、run */
	private String testStatus;
	/** 任务通知类型（多个以逗号分隔） */
	private String notifyType;
	/** 测试状态下的通知类型 */
	private String testNotifyType;
	/** 前置处理器 */
	private String prevHandler;
	/** 后置处理器 */
	private String postHandler;
	/** 实例标题规则，如 {发起人}提交的{流程标题} */
	private String subjectRule;
	/** 是否允许转办 */
	private boolean allowTransTo;
	/** 第一个任务节点是否跳过 */
	private boolean skipFirstNode;
	/** 执行人与上一步相同时是否跳过 */
	private boolean skipSameUser;
	/** 执行人为空时是否跳过 */
	private boolean skipExecutorEmpty;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getTestNotifyType() {
		return testNotifyType;
	}

	public void setTestNotifyType(String testNotifyType) {
		this.testNotifyType = testNotifyType;
	}

	public String getPrevHandler() {
		return prevHandler;
	}

	public void setPrevHandler(String prevHandler) {
		this.prevHandler = prevHandler;
	}

	public String getPostHandler() {
		return postHandler;
	}

	public void setPostHandler(String postHandler) {
		this.postHandler = postHandler;
	}

	public String getSubjectRule() {
		return subjectRule;
	}

	public void setSubjectRule(String subjectRule) {
		this.subjectRule = subjectRule;
	}

	public boolean isAllowTransTo() {
		return allowTransTo;
	}

	public void setAllowTransTo(boolean allowTransTo) {
		this.allowTransTo = allowTransTo;
	}

	public boolean isSkipFirstNode() {
		return skipFirstNode;
	}

	public void setSkipFirstNode(boolean skipFirstNode) {
		this.skipFirstNode = skipFirstNode;
	}

	public boolean isSkipSameUser() {
		return skipSameUser;
	}

	public void setSkipSameUser(boolean skipSameUser) {
		this.skipSameUser = skipSameUser;
	}

	public boolean isSkipExecutorEmpty() {
		return skipExecutorEmpty;
	}

	public void setSkipExecutorEmpty(boolean skipExecutorEmpty) {
		this.skipExecutorEmpty = skipExecutorEmpty;
	}

	/**
	 * 转为属性列表（名称、值），用于写入BPMN的扩展属性；值为空的属性不写。
	 *
	 * @return 属性列表
	 */
	public List<Attribute> toList() {
		// A new list is built on each call, so a caller may change the result without touching
		// this bean.
		List<Attribute> list = new ArrayList<Attribute>();
		// Attributes are added in this fixed order, and the returned list keeps that order.
		add(list, "status", status);
		add(list, "testStatus", testStatus);
		add(list, "notifyType", notifyType);
		add(list, "testNotifyType", testNotifyType);
		add(list, "prevHandler", prevHandler);
		add(list, "postHandler", postHandler);
		add(list, "subjectRule", subjectRule);
		// Booleans become "true" or "false" and always pass the empty check, so a new bean with
		// every string null yields exactly four attributes.
		add(list, "allowTransTo", String.valueOf(allowTransTo));
		add(list, "skipFirstNode", String.valueOf(skipFirstNode));
		add(list, "skipSameUser", String.valueOf(skipSameUser));
		add(list, "skipExecutorEmpty", String.valueOf(skipExecutorEmpty));
		return list;
	}

	private static void add(List<Attribute> list, String name, String value) {
		// A null or zero-length value is skipped, but a string of spaces such as " " is kept,
		// because isEmpty does not trim.
		if (value != null && !value.isEmpty()) {
			list.add(new Attribute(name, value));
		}
	}

}
