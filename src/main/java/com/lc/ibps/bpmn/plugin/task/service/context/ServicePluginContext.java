/*
 * Turns the designer's service-task JSON object into the CDATA content of a bpm-namespaced service
 * element. parse normalizes and stores the JSON, and getPluginXml wraps whatever parse last
 * stored. Both methods are synchronized because they share the json field on this prototype-scoped
 * instance.
 */
package com.lc.ibps.bpmn.plugin.task.service.context;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.constant.AutoTaskType;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;

/**
 * <pre>
 * 描述：服务任务插件上下文（插件类型 service）。
 * 设计器的服务任务设置（JSON对象）原样写为流程定义中节点的 bpm:service 元素的内容。
 * </pre>
 */
@Component("servicePluginContext")
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ServicePluginContext implements IPluginParser {

	private static final Namespace BPM_NS = Namespace.get("bpm", "http://www.bpmhome.cn/bpm");

	/** 服务任务设置（JSON） */
	private String json;

	/**
	 * 解析设计器的服务任务JSON。
	 */
	@Override
	public synchronized void parse(String json) {
		// Round-trips through a map, so the stored text is the re-serialized object rather than
		// the raw input string.
		this.json = JacksonUtil.toJsonString(JacksonUtil.toMap(json));
	}

	/**
	 * 设置的 bpm:service XML，内容为设置的JSON。
	 */
	@Override
	public synchronized String getPluginXml() {
		// The element name is the SERVICE task type key, placed in the bpm namespace.
		Element root = DocumentHelper.createElement(QName.get(AutoTaskType.SERVICE.getKey(), BPM_NS));
		root.addCDATA(json);
		return root.asXML();
	}

}
