/*
 * Mutable node of a parsed process graph whose id, name and type can be reassigned. Each node
 * links to its incoming and outgoing neighbours and to the definition that holds it. Settings come
 * from local properties, or from overrides looked up by parent definition key when the process
 * runs as a sub-process. The node also carries buttons, an optional form and plugin contexts.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.util.List;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * <pre>
 * 描述：流程定义中的节点
 * </pre>
 */
public interface IBpmNodeDefine {

	String getNodeId();

	void setNodeId(String nodeId);

	String getName();

	void setName(String name);

	NodeType getType();

	void setType(NodeType type);

	/** 流入的节点 */
	List<IBpmNodeDefine> getIncomeNodeList();

	/** 流出的节点 */
	List<IBpmNodeDefine> getOutgoingNodeList();

	/** 节点所在的流程定义 */
	IBpmProcDefine<?> getBpmProcDefine();

	/** 节点本身的属性 */
	NodeAttributes getLocalProperties();

	/**
	 * 作为子流程被调用时，按父流程定义KEY设置的节点属性
	 *
	 * @param parentDefKey 父流程定义KEY
	 * @return 没有设置时为null
	 */
	NodeAttributes getPropByParentProcDefineKey(String parentDefKey);

	/** 节点按钮 */
	List<Button> getButtonList();

	/** 节点表单，没有时为null */
	IForm getForm();

	/** 节点上的插件上下文（人员分配等） */
	List<IBpmPluginContext> getBpmPluginContextList();

}
