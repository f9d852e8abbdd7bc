/*
 * Top-level holder of a submitted process setting: one global part and a list of node parts, both
 * null until set, so callers must null-check them.
 */
package com.lc.ibps.bpmn.model.setting;

import java.util.List;

/**
 * <pre>
 * 描述：设计器提交的流程设置：全局设置和各节点的设置。
 * </pre>
 */
public class BpmDefineSetting {

	private BpmDefineGlobal global;
	private List<BpmDefineNode> nodes;

	public BpmDefineGlobal getGlobal() {
		return global;
	}

	public void setGlobal(BpmDefineGlobal global) {
		this.global = global;
	}

	public List<BpmDefineNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<BpmDefineNode> nodes) {
		this.nodes = nodes;
	}

}
