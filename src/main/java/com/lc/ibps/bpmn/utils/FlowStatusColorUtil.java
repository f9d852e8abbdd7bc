/*
 * Gives the colour for each node status in a flow diagram. A fixed table holds the defaults, and
 * each call looks up an override setting for every status before returning the result as a map
 * keyed by status key.
 */
package com.lc.ibps.bpmn.utils;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;

/**
 * <pre>
 * 描述：流程图中节点状态的颜色。每种节点状态有默认颜色，可用设置 bpm.status.color.状态 改写（如 bpm.status.color.agree=#00A000）。
 * </pre>
 */
public final class FlowStatusColorUtil {

	private static final String PROPERTY_PREFIX = "bpm.status.color.";

	/**
	 * An EnumMap iterates in NodeStatus declaration order, not in the order of the puts below, so
	 * that order decides the order of the returned map.
	 */
	private static final Map<NodeStatus, String> DEFAULT_COLORS = new EnumMap<NodeStatus, String>(NodeStatus.class);

	static {
		DEFAULT_COLORS.put(NodeStatus.PENDING, "#FF0000");
		DEFAULT_COLORS.put(NodeStatus.AGREE, "#00A000");
		DEFAULT_COLORS.put(NodeStatus.OPPOSE, "#0000FF");
		DEFAULT_COLORS.put(NodeStatus.REJECT, "#FF8C00");
		DEFAULT_COLORS.put(NodeStatus.REJECT_TO_START, "#A52A2A");
		DEFAULT_COLORS.put(NodeStatus.REJECT_TO_PREVIOUS, "#DAA520");
		DEFAULT_COLORS.put(NodeStatus.SIGN_PASS, "#2E8B57");
		DEFAULT_COLORS.put(NodeStatus.SIGN_NO_PASS, "#8A2BE2");
		DEFAULT_COLORS.put(NodeStatus.MANUAL_END, "#808080");
	}

	private FlowStatusColorUtil() {
	}

	/**
	 * 节点状态（NodeStatus 的 key）对应的颜色。
	 */
	public static Map<String, String> getStatusColorMap() {
		// A LinkedHashMap keeps the enum order for callers. The map is rebuilt and the settings
		// are read again on every call; nothing is cached here. For example, a status whose key is
		// agree is looked up as bpm.status.color.agree, with #00A000 passed as the default.
		Map<String, String> colors = new LinkedHashMap<String, String>();
		for (Map.Entry<NodeStatus, String> entry : DEFAULT_COLORS.entrySet()) {
			String status = entry.getKey().getKey();
			colors.put(status, AppUtil.getProperty(PROPERTY_PREFIX + status, entry.getValue()));
		}
		return colors;
	}

}
