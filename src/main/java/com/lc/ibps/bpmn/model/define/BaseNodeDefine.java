/*
 * Models one parsed node of a process definition. It holds the node's ID, name, type, local
 * attributes, attribute overrides keyed by parent process, buttons and form, together with graph
 * links to its incoming and outgoing nodes, the owning definition and plugin contexts. Only the
 * node's own data is serialized.
 */
package com.lc.ibps.bpmn.model.define;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * <pre>
 * 描述：流程节点定义（开始、结束、任务、网关、子流程...）。
 * 流入流出节点、所在流程定义和插件不参与序列化：序列化得到的副本只带节点自身的数据。
 * </pre>
 */
public class BaseNodeDefine implements IBpmNodeDefine, Serializable {

	private static final long serialVersionUID = 1L;

	private String nodeId;
	private String name;
	private NodeType type;
	/** 节点属性，节点没有设置时为null */
	private NodeAttributes localProperties;
	/** 作为子流程被调用时按父流程定义KEY设置的属性 */
	private Map<String, NodeAttributes> parentProperties = new HashMap<String, NodeAttributes>();
	private List<Button> buttonList = new ArrayList<Button>();
	private IForm form;
	/**
	 * These four fields are transient, and Java deserialization does not run field initializers. A
	 * deserialized copy therefore has null here, not empty lists, and must be re-linked or
	 * null-checked.
	 */
	private transient List<IBpmNodeDefine> incomeNodeList = new ArrayList<IBpmNodeDefine>();
	private transient List<IBpmNodeDefine> outgoingNodeList = new ArrayList<IBpmNodeDefine>();
	private transient IBpmProcDefine<?> bpmProcDefine;
	private transient List<IBpmPluginContext> bpmPluginContextList = new ArrayList<IBpmPluginContext>();

	@Override
	public String getNodeId() {
		return nodeId;
	}

	@Override
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public NodeType getType() {
		return type;
	}

	@Override
	public void setType(NodeType type) {
		this.type = type;
	}

	/**
	 * Returns the live list, so adding to it changes this node's links directly.
	 */
	@Override
	public List<IBpmNodeDefine> getIncomeNodeList() {
		return incomeNodeList;
	}

	public void setIncomeNodeList(List<IBpmNodeDefine> incomeNodeList) {
		this.incomeNodeList = incomeNodeList;
	}

	@Override
	public List<IBpmNodeDefine> getOutgoingNodeList() {
		return outgoingNodeList;
	}

	public void setOutgoingNodeList(List<IBpmNodeDefine> outgoingNodeList) {
		this.outgoingNodeList = outgoingNodeList;
	}

	@Override
	public IBpmProcDefine<?> getBpmProcDefine() {
		return bpmProcDefine;
	}

	public void setBpmProcDefine(IBpmProcDefine<?> bpmProcDefine) {
		this.bpmProcDefine = bpmProcDefine;
	}

	@Override
	public NodeAttributes getLocalProperties() {
		return localProperties;
	}

	public void setLocalProperties(NodeAttributes localProperties) {
		this.localProperties = localProperties;
	}

	@Override
	public NodeAttributes getPropByParentProcDefineKey(String parentDefKey) {
		// Returns null when no attributes were stored under that parent key.
		return parentProperties.get(parentDefKey);
	}

	/**
	 * 设置作为子流程被调用时的节点属性
	 *
	 * @param parentDefKey 父流程定义KEY
	 * @param properties 节点属性
	 */
	public void setPropByParentProcDefineKey(String parentDefKey, NodeAttributes properties) {
		// A second call with the same key replaces the earlier attributes.
		parentProperties.put(parentDefKey, properties);
	}

	@Override
	public List<Button> getButtonList() {
		return buttonList;
	}

	public void setButtonList(List<Button> buttonList) {
		this.buttonList = buttonList;
	}

	@Override
	public IForm getForm() {
		return form;
	}

	public void setForm(IForm form) {
		this.form = form;
	}

	@Override
	public List<IBpmPluginContext> getBpmPluginContextList() {
		return bpmPluginContextList;
	}

	public void setBpmPluginContextList(List<IBpmPluginContext> bpmPluginContextList) {
		this.bpmPluginContextList = bpmPluginContextList;
	}

}
