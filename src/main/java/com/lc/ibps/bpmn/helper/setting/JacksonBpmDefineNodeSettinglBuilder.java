/*
 * Reads the nodes array of a process setting map into BpmDefineNode objects, one per object entry,
 * and skips entries of any other shape. Form parsing and the object lookup come from
 * JacksonBpmDefineGlobalSettinglBuilder. Reminders and trigger flows become persistence entities
 * through a JSON round trip, and user-assignment rules are re-serialised and parsed by
 * UserAssignPluginContext. The trigger flows collected here are what BpmTrigerFlow.save(defId,
 * nodes) later writes for each node.
 */
package com.lc.ibps.bpmn.helper.setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.model.define.BpmForm;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;

import cn.hutool.core.convert.Convert;

/**
 * <pre>
 * 描述：从流程设置（设计器JSON解析成的Map）的 nodes 部分构建各节点的设置：
 * id、type、form、attributes、buttons、userAssign（人员分配规则数组）、reminders、trigerFlows，
 * 外部子流程节点的 callActivity（flowKey、setting）。
 * </pre>
 */
public class JacksonBpmDefineNodeSettinglBuilder {

	/**
	 * 构建节点设置；没有 nodes 时为空列表。
	 *
	 * @param settingMap 流程设置
	 * @return 节点设置
	 */
	@SuppressWarnings("unchecked")
	public static List<BpmDefineNode> buildNodes(Map<String, Object> settingMap) {
		List<BpmDefineNode> nodes = new ArrayList<BpmDefineNode>();
		// A null setting map, or a nodes value that is not an array, gives an empty list.
		Object nodeList = settingMap == null ? null : settingMap.get("nodes");
		if (!(nodeList instanceof List)) {
			return nodes;
		}
		for (Object item : (List<Object>) nodeList) {
			if (item instanceof Map) {
				nodes.add(buildNode((Map<String, Object>) item));
			}
		}
		return nodes;
	}

	private static BpmDefineNode buildNode(Map<String, Object> nodeMap) {
		BpmDefineNode node = new BpmDefineNode();
		String nodeId = Convert.toStr(nodeMap.get("id"));
		node.setId(nodeId);
		node.setNodeType(Convert.toStr(nodeMap.get("type")));
		node.setForm(JacksonBpmDefineGlobalSettinglBuilder.buildForm(new BpmForm(),
				JacksonBpmDefineGlobalSettinglBuilder.getMap(nodeMap, "form")));
		Map<String, Object> attributesMap = JacksonBpmDefineGlobalSettinglBuilder.getMap(nodeMap, "attributes");
		// An empty attributes object is treated like none, so the node's attributes are not set.
		if (attributesMap != null && !attributesMap.isEmpty()) {
			NodeAttributes attributes = new NodeAttributes();
			attributes.setPrevHandler(Convert.toStr(attributesMap.get("prevHandler")));
			attributes.setPostHandler(Convert.toStr(attributesMap.get("postHandler")));
			attributes.setNotifyType(Convert.toStr(attributesMap.get("notifyType")));
			attributes.setSkipExecutorEmpty(Convert.toBool(attributesMap.get("skipExecutorEmpty"), false));
			attributes.setButtonInitialized(Convert.toBool(attributesMap.get("buttonInitialized"), false));
			node.setAttributes(attributes);
		}
		// Buttons are set only when the key holds an array. An empty array sets an empty button
		// list, which differs from a missing key. Non-object entries are dropped by getList.
		if (nodeMap.get("buttons") instanceof List) {
			List<Button> buttons = new ArrayList<Button>();
			for (Map<String, Object> buttonMap : getList(nodeMap, "buttons")) {
				Button button = new Button();
				button.setName(Convert.toStr(buttonMap.get("name")));
				button.setAlias(Convert.toStr(buttonMap.get("alias")));
				button.setCode(Convert.toStr(buttonMap.get("code")));
				buttons.add(button);
			}
			node.setButtons(buttons);
		}
		if (nodeMap.get("userAssign") instanceof List) {
			UserAssignPluginContext userAssign = new UserAssignPluginContext();
			// The array is turned back into JSON text for UserAssignPluginContext to parse. This
			// is the same rule JSON the data builder reads from getJson().
			userAssign.parse(JacksonUtil.toJsonString(nodeMap.get("userAssign")));
			node.setUserAssign(userAssign);
		}
		for (Map<String, Object> reminderMap : getList(nodeMap, "reminders")) {
			BpmTaskReminderPo reminder = JacksonUtil.getDTO(JacksonUtil.toJsonString(reminderMap), BpmTaskReminderPo.class);
			// A reminder without its own node id is bound to the node it was listed under.
			if (StringUtil.isEmpty(reminder.getNodeId())) {
				reminder.setNodeId(nodeId);
			}
			node.getReminders().add(reminder);
		}
		for (Map<String, Object> trigerFlowMap : getList(nodeMap, "trigerFlows")) {
			// Each flow keeps its ids and keys here; BpmTrigerFlow.save clears the id and sets the
			// definition and node before storing.
			node.getTrigerFlows().add(JacksonUtil.getDTO(JacksonUtil.toJsonString(trigerFlowMap), BpmTrigerFlowPo.class));
		}
		// The type is matched against the call-activity key ignoring case.
		if (NodeType.CALLACTIVITY.getKey().equalsIgnoreCase(node.getNodeType())) {
			Map<String, Object> callActivity = JacksonBpmDefineGlobalSettinglBuilder.getMap(nodeMap, "callActivity");
			String flowKey = null;
			// 没有子流程设置时为空设置（不改变子流程）
			String setting = "{}";
			if (callActivity != null) {
				flowKey = Convert.toStr(callActivity.get("flowKey"));
				Object settingValue = callActivity.get("setting");
				// An object setting is stored as JSON text and a non-blank string as given;
				// anything else keeps the default.
				if (settingValue instanceof Map) {
					setting = JacksonUtil.toJsonString(settingValue);
				} else if (settingValue != null && StringUtil.isNotBlank(settingValue.toString())) {
					setting = settingValue.toString();
				}
			}
			node.setCallActivity(new BpmDefineNode.CallActivity(flowKey, setting));
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> getList(Map<String, Object> map, String key) {
		// Returns a new list, empty when the key is missing or not an array; the map itself must
		// not be null.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Object value = map.get(key);
		if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				if (item instanceof Map) {
					list.add((Map<String, Object>) item);
				}
			}
		}
		return list;
	}

}
