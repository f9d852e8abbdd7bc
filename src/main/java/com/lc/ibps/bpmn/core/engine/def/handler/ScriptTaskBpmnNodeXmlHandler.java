/*
 * Writes a script into one node of a BPMN definition, without any plugin parser. genNewXml loads
 * the stored XML by definition id. genNewXmlByBpmnXml reads the script field from the JSON and
 * hands it to BpmDefineXmlUtil.buildNewScriptXml.
 */
package com.lc.ibps.bpmn.core.engine.def.handler;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

import java.util.Map;

import javax.annotation.Resource;

/**
 * 脚本任务XML结点处理器。
 *
 */
public class ScriptTaskBpmnNodeXmlHandler extends AbstractBpmnNodeXmlHandler<String> {
	@Resource
	private PluginContextContainer pluginHandlerContainer;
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
		// Empty JSON returns the input XML untouched. JSON without a script key still reaches the
		// build step, with whatever MapUtil.getString gives for the missing key.
		if(BeanUtils.isEmpty(jsonMap)){
			return bpmnXml;
		}
		String script= MapUtil.getString(jsonMap, "script");
		return BpmDefineXmlUtil.buildNewScriptXml(bpmnXml, script, nodeId);
	}
	
}
