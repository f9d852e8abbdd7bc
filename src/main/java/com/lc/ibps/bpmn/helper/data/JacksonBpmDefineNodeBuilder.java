/*
 * Turns deployed node definitions into plain maps for the process setting data, one map per node.
 * Each map holds attributes, form, buttons, user-assignment rules, reminders and trigger flows,
 * read from the node and from repositories. The keys it writes (id, type, form, attributes,
 * buttons, userAssign, reminders, trigerFlows, and callActivity with flowKey and setting) are the
 * ones JacksonBpmDefineNodeSettinglBuilder reads back. Call-activity nodes recurse: the
 * sub-process nodes are built with the parent definition key and the calling node id, so they
 * carry the properties set for use under that parent.
 */
package com.lc.ibps.bpmn.helper.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.builder.BpmTrigerFlowBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;

/**
 * <pre>
 * 描述：生成流程定义数据中的节点列表：每个节点的基本信息、属性、表单、按钮、人员分配规则、
 * 催办、触发流程，外部子流程节点还带子流程的设置（全局和节点）。
 * </pre>
 */
public class JacksonBpmDefineNodeBuilder {

	/**
	 * 构建节点列表。
	 *
	 * @param defId 流程定义ID
	 * @param nodeList 节点定义
	 * @param parentDefKey 作为外部子流程时父流程的定义KEY，节点属性取按该KEY的设置；顶层流程为null
	 * @param parentNodeId 作为外部子流程时父流程中调用它的节点ID；顶层流程为null
	 * @return 节点列表
	 */
	public static List<Map<String, Object>> buildNodes(String defId, List<IBpmNodeDefine> nodeList,
			String parentDefKey, String parentNodeId) {
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		// Null or empty input gives an empty list, never null.
		if (BeanUtils.isEmpty(nodeList)) {
			return nodes;
		}
		for (IBpmNodeDefine node : nodeList) {
			nodes.add(buildNode(defId, node, parentDefKey, parentNodeId));
		}
		return nodes;
	}

	private static Map<String, Object> buildNode(String defId, IBpmNodeDefine node, String parentDefKey,
			String parentNodeId) {
		String nodeId = node.getNodeId();
		NodeType type = node.getType();
		Map<String, Object> nodeMap = new HashMap<String, Object>();
		nodeMap.put("id", nodeId);
		nodeMap.put("name", node.getName());
		nodeMap.put("type", type.getKey());
		// Only nodes built for a sub-process carry parentNodeId; top-level nodes have no such key.
		if (parentNodeId != null) {
			nodeMap.put("parentNodeId", parentNodeId);
		}
		NodeAttributes attributes = null;
		// Properties stored for the parent definition key win. When there are none, or at top
		// level, the node's own local properties are used.
		if (parentDefKey != null) {
			attributes = node.getPropByParentProcDefineKey(parentDefKey);
		}
		if (attributes == null) {
			attributes = node.getLocalProperties();
		}
		nodeMap.put("attributes", buildAttributes(attributes));
		nodeMap.put("form", JacksonBpmDefineCommonBuilder.buildFlowForm(defId, nodeId, "node", node.getForm()));
		nodeMap.put("buttons", node.getButtonList());
		nodeMap.put("userAssign", buildUserAssign(node.getBpmPluginContextList()));
		// Reminders are looked up only for user-task and sign-task nodes; other nodes have no
		// reminders key.
		if (NodeType.USERTASK.equals(type) || NodeType.SIGNTASK.equals(type)) {
			BpmTaskReminderRepository reminderRepository = AppUtil.getBean(BpmTaskReminderRepository.class);
			nodeMap.put("reminders", reminderRepository.findByDefIdAndNodeId(defId, nodeId));
		}
		BpmTrigerFlowRepository trigerFlowRepository = AppUtil.getBean(BpmTrigerFlowRepository.class);
		List<BpmTrigerFlowPo> trigerFlows = trigerFlowRepository.findByDefIdAndNodeId(defId, nodeId);
		// The list from the repository is passed through BpmTrigerFlowBuilder before it is stored
		// in the map.
		BpmTrigerFlowBuilder.build(trigerFlows);
		nodeMap.put("trigerFlows", trigerFlows);
		if (NodeType.CALLACTIVITY.equals(type)) {
			Map<String, Object> callActivity = buildCallActivity(defId, node);
			if (callActivity != null) {
				nodeMap.put("callActivity", callActivity);
			}
		}
		return nodeMap;
	}

	private static Map<String, Object> buildAttributes(NodeAttributes attributes) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Null attributes give an empty map, so the attributes key is always present on the node.
		if (attributes == null) {
			return map;
		}
		map.put("prevHandler", attributes.getPrevHandler());
		map.put("postHandler", attributes.getPostHandler());
		map.put("notifyType", attributes.getNotifyType());
		map.put("skipExecutorEmpty", attributes.isSkipExecutorEmpty());
		map.put("buttonInitialized", attributes.isButtonInitialized());
		return map;
	}

	/**
	 * 节点人员分配插件的规则（设计器的规则JSON），没有时为空列表。
	 */
	@SuppressWarnings("rawtypes")
	private static List<Map> buildUserAssign(List<IBpmPluginContext> contexts) {
		List<Map> rules = new ArrayList<Map>();
		// Rules from every user-assignment context are concatenated in order, and other plugin
		// contexts are skipped. With no such context the result is an empty list.
		for (IBpmPluginContext context : contexts) {
			if (context instanceof UserAssignPluginContext) {
				rules.addAll(JacksonUtil.getDTOList(((UserAssignPluginContext) context).getJson(), Map.class));
			}
		}
		return rules;
	}

	/**
	 * 外部子流程节点：子流程（父流程部署时为该节点生成的定义）的KEY和设置；子流程定义不存在时为null。
	 */
	private static Map<String, Object> buildCallActivity(String defId, IBpmNodeDefine node) {
		BpmDefineRepository bpmDefineRepository = AppUtil.getBean(BpmDefineRepository.class);
		BpmDefinePo subDefine = bpmDefineRepository.getCallActivity(defId, node.getNodeId(), null);
		// When no definition exists for this call node, the node gets no callActivity key.
		if (subDefine == null) {
			return null;
		}
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmProcDefine<IBpmProcExtendDefine> subProcDefine = bpmDefineReader.getBpmProcDefine(subDefine.getDefId());
		Map<String, Object> setting = new HashMap<String, Object>();
		setting.put("global", JacksonBpmDefineGlobalBuilder.buildGlobal(subProcDefine));
		// The sub-process nodes use the sub definition id, the parent's definition key and this
		// node's id. Its setting has global and nodes keys, the same keys the setting builders
		// read. A call node inside the sub-process recurses again the same way.
		setting.put("nodes", buildNodes(subDefine.getDefId(), subProcDefine.getBpmNodeDefineList(),
				node.getBpmProcDefine().getProcDefineKey(), node.getNodeId()));
		Map<String, Object> callActivity = new HashMap<String, Object>();
		callActivity.put("flowKey", subDefine.getDefKey());
		callActivity.put("setting", setting);
		return callActivity;
	}

}
