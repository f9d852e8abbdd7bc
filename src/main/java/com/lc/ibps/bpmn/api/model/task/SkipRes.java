/*
 * Mutable result of the skip decision: whether it has been evaluated, whether to skip, and string
 * codes for the reason and the follow-up action.
 */
package com.lc.ibps.bpmn.api.model.task;

/**
 * <pre>
 * 描述：任务是否跳过的判断结果
 * </pre>
 */
public class SkipRes {

	/** 跳过第一个任务节点 */
	public static final String SKIP_FIRST = "skipFirstNode";
	/** 执行人与当前用户相同 */
	public static final String SKIP_SAME_USER = "skipSameUser";
	/** 执行人为空 */
	public static final String SKIP_EMPTY_USER = "skipEmptyUser";

	/** 是否已经判断过 */
	private boolean hasGetSkip;
	/** 是否跳过 */
	private boolean skipTask;
	/** 跳过类型 */
	private String skipType;
	/** 跳过时执行的动作 */
	private String skipActionType;

	public boolean isHasGetSkip() {
		return hasGetSkip;
	}

	public void setHasGetSkip(boolean hasGetSkip) {
		this.hasGetSkip = hasGetSkip;
	}

	public boolean isSkipTask() {
		return skipTask;
	}

	public void setSkipTask(boolean skipTask) {
		this.skipTask = skipTask;
	}

	public String getSkipType() {
		return skipType;
	}

	public void setSkipType(String skipType) {
		this.skipType = skipType;
	}

	public String getSkipActionType() {
		return skipActionType;
	}

	public void setSkipActionType(String skipActionType) {
		this.skipActionType = skipActionType;
	}

}
