/*
 * Builds a bpm:boDefine element from a ProcBoDefine and places it under one node of a BPMN
 * definition. genNewXml loads the stored XML by definition id and defers to genNewXmlByBpmnXml.
 * That method renders the element with getXml and passes it to BpmDefineXmlUtil under the name
 * boDefine.
 */
package com.lc.ibps.bpmn.core.engine.def.handler;

import com.jamesmurty.utils.XMLBuilder;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

/**
 * 业务对象信息  BPMN 结点Xml处理器
 *
 */
public class BoBpmnNodeXmlHandler extends AbstractBpmnNodeXmlHandler<ProcBoDefine> {
	@Override
	protected String genNewXml(String procDefineId, String nodeId, ProcBoDefine boDefine) {
		IBpmDefine define = bpmDefineRepository.get(procDefineId);
        String bpmnXml = define.getBpmnXml();
        return genNewXmlByBpmnXml(bpmnXml, nodeId, boDefine);
	}

	@Override
	public String genNewXmlByBpmnXml(String bpmnXml, String nodeId, ProcBoDefine boDefine) {
		String xml = getXml(boDefine);
		String nodeName = "boDefine";
	    return BpmDefineXmlUtil.buildNewXml(bpmnXml, xml, nodeId, nodeName);
	}
	
	private String getXml(ProcBoDefine boDefine) {
		String xml = "";
		// An empty boDefine yields an empty fragment rather than an element with blank attributes.
		if(BeanUtils.isEmpty(boDefine)){
			return "";
		}
		
		XMLBuilder builder = null;
		try {
			builder = XMLBuilder.create("bpm:boDefine");
			builder.a("xmlns:bpm", "http://www.bpmhome.cn/bpm");

			builder.a("boSaveMode", boDefine.getSaveType());
			builder.a("name", boDefine.getName());
			// Boolean and numeric fields are written as their string forms, e.g. true and 1.
			builder.a("isRequired", String.valueOf(boDefine.isRequired()));
			builder.a("key", boDefine.getKey());
			builder.a("version", String.valueOf(boDefine.getVersion()));
			
			builder.up();
			xml = builder.asString();
		} catch (Exception e) {
	        logger.error(e.getMessage(),e);
		}
		return xml;
	}
}
