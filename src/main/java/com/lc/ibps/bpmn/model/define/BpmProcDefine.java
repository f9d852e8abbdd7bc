/*
 * Holds a parsed process definition: its ID and key, its node list, its extension definition, and
 * a link to the enclosing definition. Every field is a plain reference set through the setters and
 * returned as is; this class copies nothing.
 */
package com.lc.ibps.bpmn.model.define;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * <pre>
 * 描述：解析后的流程定义；内嵌子流程的定义没有扩展定义，其父定义为所在的流程定义。
 * </pre>
 */
public class BpmProcDefine implements IBpmProcDefine<BpmProcExtendDefine> {

	private String procDefineId;
	private String procDefineKey;
	/**
	 * Starts as an empty list, and the getter hands out the live list.
	 */
	private List<IBpmNodeDefine> bpmNodeDefineList = new ArrayList<IBpmNodeDefine>();
	private BpmProcExtendDefine bpmProcExtendDefine;
	/**
	 * Null until set; getParentBpmProcDefine returns exactly this reference.
	 */
	private BpmProcDefine parentBpmProcDefine;

	@Override
	public String getProcDefineId() {
		return procDefineId;
	}

	public void setProcDefineId(String procDefineId) {
		this.procDefineId = procDefineId;
	}

	@Override
	public String getProcDefineKey() {
		return procDefineKey;
	}

	public void setProcDefineKey(String procDefineKey) {
		this.procDefineKey = procDefineKey;
	}

	@Override
	public List<IBpmNodeDefine> getBpmNodeDefineList() {
		return bpmNodeDefineList;
	}

	public void setBpmNodeDefineList(List<IBpmNodeDefine> bpmNodeDefineList) {
		this.bpmNodeDefineList = bpmNodeDefineList;
	}

	@Override
	public BpmProcExtendDefine getBpmProcExtendDefine() {
		return bpmProcExtendDefine;
	}

	public void setBpmProcExtendDefine(BpmProcExtendDefine bpmProcExtendDefine) {
		this.bpmProcExtendDefine = bpmProcExtendDefine;
	}

	@Override
	public BpmProcDefine getParentBpmProcDefine() {
		return parentBpmProcDefine;
	}

	public void setParentBpmProcDefine(BpmProcDefine parentBpmProcDefine) {
		this.parentBpmProcDefine = parentBpmProcDefine;
	}

}
