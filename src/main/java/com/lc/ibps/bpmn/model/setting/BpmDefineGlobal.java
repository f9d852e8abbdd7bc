/*
 * Carries the global section of a process setting submitted by the designer. Only the attributes
 * list is pre-initialized; the other fields start null and keep whatever reference the setters
 * receive, with no copying or validation.
 */
package com.lc.ibps.bpmn.model.setting;

import java.util.ArrayList;
import java.util.List;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;

/**
 * <pre>
 * 描述：流程设置中的全局设置：流程属性、业务对象、发起表单、实例表单、变量、表单意见和流程订阅。
 * 变量、表单意见、流程订阅为null表示设置中没有该项（不改变流程定义中的原有设置）。
 * </pre>
 */
public class BpmDefineGlobal {

	/** 流程属性（名称、值），如 status、testStatus、description */
	private List<Attribute> attributes = new ArrayList<Attribute>();
	/** 业务对象，没有绑定时为null */
	private ProcBoDefine bo;
	/** 发起（全局）表单，没有时为null */
	private IForm globalForm;
	/** 实例表单，没有时为null */
	private IForm instForm;
	/**
	 * Null and an empty list are different states here, so check for null before iterating.
	 */
	private List<IBpmVariableDefine> variables;
	private List<ProcFormOpinion> formOpinions;
	/** 流程订阅（JSON数组） */
	private String procNotify;

	public List<Attribute> getAttributes() {
		return attributes;
	}

	/**
	 * Accepts null, which replaces the initial empty list.
	 */
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public ProcBoDefine getBo() {
		return bo;
	}

	public void setBo(ProcBoDefine bo) {
		this.bo = bo;
	}

	public IForm getGlobalForm() {
		return globalForm;
	}

	public void setGlobalForm(IForm globalForm) {
		this.globalForm = globalForm;
	}

	public IForm getInstForm() {
		return instForm;
	}

	public void setInstForm(IForm instForm) {
		this.instForm = instForm;
	}

	public List<IBpmVariableDefine> getVariables() {
		return variables;
	}

	public void setVariables(List<IBpmVariableDefine> variables) {
		this.variables = variables;
	}

	public List<ProcFormOpinion> getFormOpinions() {
		return formOpinions;
	}

	public void setFormOpinions(List<ProcFormOpinion> formOpinions) {
		this.formOpinions = formOpinions;
	}

	/**
	 * Subscriptions stay a raw JSON string; nothing here parses them.
	 */
	public String getProcNotify() {
		return procNotify;
	}

	public void setProcNotify(String procNotify) {
		this.procNotify = procNotify;
	}

}
