/*
 * Carries saved extension settings from an old BPMN XML into a new one. transform parses both
 * documents and merges the process element's own extensions first. It then walks every descendant
 * of the new process depth-first, pairs each element that has an id with the old element of the
 * same name and id, and copies old extension children whose qualified name the new element lacks.
 * A setting already present in the new XML always wins over the old one.
 */
package com.lc.ibps.bpmn.core.engine.def;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

/**
 * <pre>
 * 描述：新旧BPMN XML的扩展设置合并。
 * 重新部署时，新BPMN由设计器XML转换而来，旧BPMN里有保存过的设置（插件、表单、属性等）：
 * 流程和ID、类型都相同的节点，旧扩展元素下有而新扩展元素下没有的设置元素复制到新BPMN。
 * </pre>
 */
@Component
public class DefXmlTransForm {

	/**
	 * 合并旧BPMN的扩展设置到新BPMN。
	 *
	 * @param oldBpmnXml 旧BPMN XML
	 * @param newBpmnXml 新BPMN XML
	 * @return 合并后的新BPMN XML
	 */
	public String transform(String oldBpmnXml, String newBpmnXml) {
		Document newDoc = Dom4jUtil.loadXml(newBpmnXml);
		Document oldDoc = Dom4jUtil.loadXml(oldBpmnXml);
		Element newProcess = newDoc.getRootElement().element("process");
		Element oldProcess = oldDoc.getRootElement().element("process");
		if (newProcess == null || oldProcess == null) {
			// Without a process element in either document, the new XML string is returned exactly
			// as given, not reserialised.
			return newBpmnXml;
		}
		copyMissingExtensions(oldProcess, newProcess);
		mergeNodes(oldProcess, newProcess);
		return newDoc.asXML();
	}

	private void mergeNodes(Element oldProcess, Element newContainer) {
		for (Element newNode : newContainer.elements()) {
			String id = newNode.attributeValue("id");
			if (StringUtil.isEmpty(id)) {
				continue;
			}
			Element oldNode = BpmDefineXmlUtil.elementByID(oldProcess, newNode.getName(), id);
			if (oldNode != null) {
				copyMissingExtensions(oldNode, newNode);
			}
			// Recursion reaches nested elements such as sub-process content; the lookup is always
			// given the whole old process, never a matching old container.
			mergeNodes(oldProcess, newNode);
		}
	}

	private void copyMissingExtensions(Element oldNode, Element newNode) {
		Element oldExt = oldNode.element(BpmDefineXmlUtil.EXTENSION_ELEMENTS);
		if (oldExt == null || oldExt.elements().isEmpty()) {
			return;
		}
		Element newExt = BpmDefineXmlUtil.extensionElements(newNode);
		for (Element setting : oldExt.elements()) {
			// A copy added earlier in this loop counts as present, so when several old settings
			// share a qualified name and the new side has none, only the first is carried over.
			if (newExt.element(setting.getQName()) == null) {
				// createCopy makes a detached deep copy, so the old document is not changed.
				newExt.add(setting.createCopy());
			}
		}
	}

}
