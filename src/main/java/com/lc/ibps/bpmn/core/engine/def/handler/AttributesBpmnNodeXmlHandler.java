/*
 * Writes a list of name/value attributes into a BPMN definition as one bpm:properties element.
 * genNewXmlByBpmnXml builds the element with one XML attribute per entry and passes its serialised
 * form, the node id and the element name to BpmDefineXmlUtil.buildNewXml. The two-argument save
 * uses the definition key as node id, and the inherited save path then rebuilds and stores the
 * XML.
 */
package com.lc.ibps.bpmn.core.engine.def.handler;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.stereotype.Component;

import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

/**
 * <pre>
 * 描述：流程属性的XML处理器：属性写为流程扩展元素下的 bpm:properties（每个属性一个XML属性），
 * 替换原有的 bpm:properties。
 * </pre>
 */
@Component
public class AttributesBpmnNodeXmlHandler extends AbstractBpmnNodeXmlHandler<List<Attribute>> {

	private static final Namespace BPM_NS = Namespace.get("bpm", "http://www.bpmhome.cn/bpm");
	private static final String NODE_NAME = "properties";

	/**
	 * 保存流程的属性（写在流程元素上，流程ID即流程key）。
	 *
	 * @param defId 流程定义ID
	 * @param attributes 属性
	 */
	public void saveBpmnNodeXml(String defId, List<Attribute> attributes) {
		IBpmDefine bpmDef = bpmDefineRepository.get(defId);
		// The repository is read here for the key and read again in genNewXml for the XML.
		saveBpmnNodeXml(defId, bpmDef.getDefKey(), attributes);
	}

	@Override
	protected String genNewXml(String defId, String nodeId, List<Attribute> attributes) {
		IBpmDefine bpmDef = bpmDefineRepository.get(defId);
		return genNewXmlByBpmnXml(bpmDef.getBpmnXml(), nodeId, attributes);
	}

	@Override
	public String genNewXmlByBpmnXml(String bpmnXml, String nodeId, List<Attribute> attributes) {
		// Created as a detached element in the bpm namespace and only serialised, never attached
		// to a document.
		Element properties = DocumentHelper.createElement(QName.get(NODE_NAME, BPM_NS));
		for (Attribute attribute : attributes) {
			// dom4j replaces an attribute of the same name, so a repeated name keeps the later
			// value, and a null value removes that attribute.
			properties.addAttribute(attribute.getName(), attribute.getValue());
		}
		return BpmDefineXmlUtil.buildNewXml(bpmnXml, properties.asXML(), nodeId, NODE_NAME);
	}

}
