/*
 * Holds a process definition's extension data and offers two lookups over it. One returns the
 * variables that belong to a node ID; the other returns the first process-level plugin context of
 * a requested type. The lists start empty, and their setters replace them wholesale.
 */
package com.lc.ibps.bpmn.model.define;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * <pre>
 * 描述：流程定义的扩展定义：全局表单、实例表单、业务对象、变量、表单意见、自定义属性和流程级插件。
 * </pre>
 */
public class BpmProcExtendDefine implements IBpmProcExtendDefine {

	private BpmDefineAttributes extendAttributes;
	/** 全局（发起）表单 */
	private IExtForm globalForm;
	/** 实例表单 */
	private IForm instForm;
	private ProcBoDefine boDefine;
	private List<IBpmVariableDefine> varList = new ArrayList<IBpmVariableDefine>();
	private List<ProcFormOpinion> formOpinionList = new ArrayList<ProcFormOpinion>();
	/** 流程级插件（流程订阅等） */
	private List<IBpmPluginContext> bpmPluginContextList = new ArrayList<IBpmPluginContext>();

	@Override
	public BpmDefineAttributes getExtendAttributes() {
		return extendAttributes;
	}

	public void setExtendAttributes(BpmDefineAttributes extendAttributes) {
		this.extendAttributes = extendAttributes;
	}

	public IExtForm getGlobalForm() {
		return globalForm;
	}

	public void setGlobalForm(IExtForm globalForm) {
		this.globalForm = globalForm;
	}

	public IForm getInstForm() {
		return instForm;
	}

	public void setInstForm(IForm instForm) {
		this.instForm = instForm;
	}

	public ProcBoDefine getBoDefine() {
		return boDefine;
	}

	public void setBoDefine(ProcBoDefine boDefine) {
		this.boDefine = boDefine;
	}

	public List<IBpmVariableDefine> getVarList() {
		return varList;
	}

	/**
	 * 取某个节点的变量
	 *
	 * @param nodeId 节点ID
	 * @return 该节点的变量，没有时为空列表
	 */
	public List<IBpmVariableDefine> getVarList(String nodeId) {
		// Builds a new list on each call, so changing the result never touches varList.
		List<IBpmVariableDefine> list = new ArrayList<IBpmVariableDefine>();
		for (IBpmVariableDefine var : varList) {
			// A null nodeId matches nothing and yields an empty list, even for variables whose own
			// node ID is null. Example: with variables on nodes A, B and A, getVarList("A")
			// returns the two A variables in their original order.
			if (nodeId != null && nodeId.equals(var.getNodeId())) {
				list.add(var);
			}
		}
		return list;
	}

	public void setVarList(List<IBpmVariableDefine> varList) {
		this.varList = varList;
	}

	public List<ProcFormOpinion> getFormOpinionList() {
		return formOpinionList;
	}

	public void setFormOpinionList(List<ProcFormOpinion> formOpinionList) {
		this.formOpinionList = formOpinionList;
	}

	/**
	 * The plugin list has no getter; it is read only through getBpmPluginContext.
	 */
	public void setBpmPluginContextList(List<IBpmPluginContext> bpmPluginContextList) {
		this.bpmPluginContextList = bpmPluginContextList;
	}

	/**
	 * 按类型取流程级插件上下文
	 *
	 * @param clazz 插件上下文的类型
	 * @return 第一个该类型的插件上下文，没有时为null
	 */
	public <T> T getBpmPluginContext(Class<T> clazz) {
		// Scans in list order and returns the first match. isInstance also matches subclasses, and
		// a null element never matches.
		for (IBpmPluginContext context : bpmPluginContextList) {
			if (clazz.isInstance(context)) {
				return clazz.cast(context);
			}
		}
		// Returns null when nothing matches, so callers must null-check the result.
		return null;
	}

}
