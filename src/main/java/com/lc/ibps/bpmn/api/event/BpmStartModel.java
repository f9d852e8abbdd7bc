/*
 * Immutable payload of BpmStartEvent: the instance, the command that started it, and whether this
 * is the PREV or POST publication.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * <pre>
 * 描述：流程启动事件的数据：流程实例、启动命令和时机。
 * </pre>
 */
public class BpmStartModel {

	private final IBpmProcInst instance;
	private final ActionCmd actionCmd;
	/**
	 * PREV or POST, telling a listener whether the start has already happened.
	 */
	private final AopType aopType;

	public BpmStartModel(IBpmProcInst instance, ActionCmd actionCmd, AopType aopType) {
		this.instance = instance;
		this.actionCmd = actionCmd;
		this.aopType = aopType;
	}

	public IBpmProcInst getInstance() {
		return instance;
	}

	public ActionCmd getActionCmd() {
		return actionCmd;
	}

	public AopType getAopType() {
		return aopType;
	}
}
