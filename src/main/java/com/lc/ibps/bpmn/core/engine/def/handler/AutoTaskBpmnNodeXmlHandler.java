/*
 * Rewrites one node of a stored BPMN definition with plugin settings given as JSON. genNewXml
 * loads the definition's XML by id and passes it to genNewXmlByBpmnXml. That method picks a plugin
 * parser by the JSON's pluginType and lets it parse the JSON. It then wraps the parser's XML in a
 * bpm:plugins element and has BpmDefineXmlUtil build the new document with it under the node.
 */
package com.lc.ibps.bpmn.core.engine.def.handler;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

import java.util.Map;

import javax.annotation.Resource;

/**
 * 自动任务XML结点处理器。
 *
 */
public class AutoTaskBpmnNodeXmlHandler extends AbstractBpmnNodeXmlHandler<String> {
	@Resource
	protected PluginContextContainer pluginHandlerContainer;
	@Resource
	private BpmDefineRepository bpmDefineRepository;
	
	@Override
	protected String genNewXml(String defId, String nodeId, String json) {
		IBpmDefine bpmDef = bpmDefineRepository.get(defId);
		String bpmnXml = bpmDef.getBpmnXml();
		return genNewXmlByBpmnXml(bpmnXml, nodeId, json);
	}

	@Override
	public String genNewXmlByBpmnXml(String bpmnXml, String nodeId, String json) {
		Map<String, Object> jsonMap = JacksonUtil.toMap(json);
		// Empty JSON returns the input XML unchanged, so no plugins element is written.
		if(BeanUtils.isEmpty(jsonMap)){
			return bpmnXml;
		}
		String pluginType=MapUtil.getString(jsonMap, "pluginType");
		IPluginParser ctx=pluginHandlerContainer.getPluginParse(pluginType);
		ctx.parse(json);
		// The namespace is declared on the wrapper so the bpm: prefix in the parser's fragment
		// resolves within it.
		String pluginXml="<bpm:plugins xmlns:bpm=\"http://www.bpmhome.cn/bpm\">"
				+ctx.getPluginXml()+"</bpm:plugins>";
		String nodeName = "plugins";
	    return BpmDefineXmlUtil.buildNewXml(bpmnXml, pluginXml, nodeId, nodeName);
	}

}
