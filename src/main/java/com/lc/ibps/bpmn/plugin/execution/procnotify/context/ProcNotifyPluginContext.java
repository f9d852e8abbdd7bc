/*
 * Wraps the subscription settings JSON array and parses it into a list of maps on every call to
 * getBpmPluginDefine, with nothing cached between calls.
 */
package com.lc.ibps.bpmn.plugin.execution.procnotify.context;

import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

/**
 * <pre>
 * 描述：流程订阅插件上下文：流程定义中 bpm:procNotify 的订阅设置（JSON数组）。
 * </pre>
 */
public class ProcNotifyPluginContext implements IBpmPluginContext {

	private final String json;

	public ProcNotifyPluginContext(String json) {
		// Trims once at construction; null is kept as null rather than becoming an empty string.
		this.json = json == null ? null : json.trim();
	}

	/** 订阅设置的JSON */
	public String getJson() {
		return json;
	}

	/**
	 * 插件定义：订阅列表，每个订阅为一个Map。
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public List<Map> getBpmPluginDefine() {
		return JacksonUtil.getDTOList(json, Map.class);
	}

}
