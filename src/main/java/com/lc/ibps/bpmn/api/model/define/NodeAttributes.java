/*
 * Serializable per-node settings bean with handler names, notify types and two flags, each stored
 * unchecked through plain accessors.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * <pre>
 * 描述：节点的属性设置
 * </pre>
 */
public class NodeAttributes implements Serializable {

	/**
	 * A fixed serial version lets serialized instances stay readable while the class changes in
	 * compatible ways.
	 */
	private static final long serialVersionUID = 1L;

	/** 前置处理器 */
	private String prevHandler;
	/** 后置处理器 */
	private String postHandler;
	/** 任务通知类型（多个以逗号分隔） */
	private String notifyType;
	/** 执行人为空时是否跳过 */
	private boolean skipExecutorEmpty;
	/** 节点按钮是否已初始化（已配置） */
	private boolean buttonInitialized;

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

	/**
	 * Returns the raw comma-separated string, and callers must split it into single types
	 * themselves.
	 */
	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	/**
	 * On a new instance this flag and buttonInitialized are both false, the Java default for
	 * boolean fields.
	 */
	public boolean isSkipExecutorEmpty() {
		return skipExecutorEmpty;
	}

	public void setSkipExecutorEmpty(boolean skipExecutorEmpty) {
		this.skipExecutorEmpty = skipExecutorEmpty;
	}

	public boolean isButtonInitialized() {
		return buttonInitialized;
	}

	public void setButtonInitialized(boolean buttonInitialized) {
		this.buttonInitialized = buttonInitialized;
	}

}
