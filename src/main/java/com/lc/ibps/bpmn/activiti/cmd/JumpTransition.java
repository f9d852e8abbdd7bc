/*
 * Example: source task2 and destination start give the id jump_task2_start. The null second
 * argument passes no expression, and the transition belongs to the source's process definition.
 */
package com.lc.ibps.bpmn.activiti.cmd;

import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.TransitionImpl;

/**
 * <pre>
 * 描述：跳转用的临时连线（源节点→目标节点）。只交给执行去走，不登记到两端节点上，流程定义不被修改；
 * 离开与进入子流程作用域由引擎按连线两端处理。
 * </pre>
 */
class JumpTransition extends TransitionImpl {

	private static final long serialVersionUID = 1L;

	JumpTransition(ActivityImpl source, ActivityImpl destination) {
		super("jump_" + source.getId() + "_" + destination.getId(), null, source.getProcessDefinition());
		this.source = source;
		this.destination = destination;
	}

}
