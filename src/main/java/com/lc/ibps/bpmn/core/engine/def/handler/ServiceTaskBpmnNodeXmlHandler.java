/*
 * Builds the plugins element for a service task the same way as its parent, except that the parser
 * is always the service one instead of being chosen by the JSON's pluginType. Loading the XML by
 * definition id is inherited.
 */
package com.lc.ibps.bpmn.core.engine.def.handler;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.constant.AutoTaskType;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

import java.util.Map;

/**
 * ServiceTask XML结点处理器
 *
 */
public class ServiceTaskBpmnNodeXmlHandler extends AutoTaskBpmnNodeXmlHandler {
	@Override
	public String genNewXmlByBpmnXml(String bpmnXml, String nodeId, String json) {
		Map<String, Object> jsonMap = JacksonUtil.toMap(json);
		if(BeanUtils.isEmpty(jsonMap)){
			return bpmnXml;
		}
		// Any pluginType in the JSON is ignored here, so a mismatched value cannot select another
		// parser.
		IPluginParser ctx=pluginHandlerContainer.getPluginParse(AutoTaskType.SERVICE.getKey());
		ctx.parse(json);
		String pluginXml="<bpm:plugins xmlns:bpm=\"http://www.bpmhome.cn/bpm\">"
				+ctx.getPluginXml()+"</bpm:plugins>";
		String nodeName = "plugins";
	    return BpmDefineXmlUtil.buildNewXml(bpmnXml, pluginXml, nodeId, nodeName);
	}

}
