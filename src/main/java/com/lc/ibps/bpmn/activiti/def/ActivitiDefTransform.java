/*
 * convert runs one fixed pipeline on a dom4j document. First the default namespace comes back from
 * the xns attribute, then the process element gets its id, name and executable flag, and
 * references are renamed if the id changed. After that, extension elements are added from the
 * process downward, which also sets the sign collection on multi-instance user tasks. The result
 * is serialised with asXML.
 */
package com.lc.ibps.bpmn.activiti.def;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.nat.def.DefTransform;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

/**
 * <pre>
 * 描述：设计器XML转换为Activiti可部署的BPMN XML。
 * 设计器XML保存时默认命名空间被改名为 xns（BpmDefine.transXmlns），这里恢复BPMN命名空间，
 * 设置流程ID（流程key）、名称和可执行标志；bpm: 扩展元素原样保留。
 * 流程和其中每个带ID的元素都保证有 extensionElements，合并新旧定义时按节点复制扩展设置。
 * 会签节点（带多实例的用户任务）未指定集合时，按变量 signUsers_节点ID 的人员逐个建立实例，
 * 实例的执行人为实例变量 assignee（SignNodeListener 算出人员，TaskCreateListener 读取执行人）。
 * </pre>
 */
@Component
public class ActivitiDefTransform implements DefTransform {

	/** BPMN 2.0 模型命名空间 */
	public static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";

	private static final String RENAMED_XMLNS = "xns";

	private static final String ACTIVITI_NS = "http://activiti.org/bpmn";

	@Override
	public String convert(String defKey, String name, String defXml) {
		Document doc = Dom4jUtil.loadXml(defXml);
		Element root = doc.getRootElement();
		// The value is read before the attribute is removed. A blank value falls back to BPMN_NS.
		String nsUri = root.attributeValue(RENAMED_XMLNS);
		Attribute renamed = root.attribute(RENAMED_XMLNS);
		if (renamed != null) {
			root.remove(renamed);
		}
		// Only elements with an empty namespace URI are moved, so prefixed elements such as bpm:
		// extensions keep their own namespace.
		restoreNamespace(root, Namespace.get("", StringUtil.isBlank(nsUri) ? BPMN_NS : nsUri));

		Element process = root.element("process");
		if (process == null) {
			throw new ProcessDefException("流程定义XML中没有流程（process）元素！");
		}
		String oldId = process.attributeValue("id");
		// dom4j addAttribute replaces an existing value, so the old id is read first.
		process.addAttribute("id", defKey);
		process.addAttribute("name", name);
		process.addAttribute("isExecutable", "true");
		// Example: old id process_1 and key leave turn every bpmnElement or processRef equal to
		// process_1 into leave. When the id already equals the key, nothing is walked.
		if (StringUtil.isNotEmpty(oldId) && !oldId.equals(defKey)) {
			renameProcessRefs(root, oldId, defKey);
		}
		// The process element itself gets extension elements before its children are visited.
		BpmDefineXmlUtil.extensionElements(process);
		addExtensionElements(process);
		return doc.asXML();
	}

	/**
	 * 无命名空间的元素放回默认命名空间。
	 */
	private void restoreNamespace(Element element, Namespace ns) {
		if (StringUtil.isEmpty(element.getNamespaceURI())) {
			element.setQName(QName.get(element.getName(), ns));
		}
		for (Element child : element.elements()) {
			restoreNamespace(child, ns);
		}
	}

	/**
	 * 流程ID改变时，图形（BPMNPlane）和泳池（participant）对流程的引用一并修改。
	 */
	private void renameProcessRefs(Element element, String oldId, String newId) {
		for (Element child : element.elements()) {
			if (oldId.equals(child.attributeValue("bpmnElement"))) {
				child.addAttribute("bpmnElement", newId);
			}
			if (oldId.equals(child.attributeValue("processRef"))) {
				child.addAttribute("processRef", newId);
			}
			renameProcessRefs(child, oldId, newId);
		}
	}

	/**
	 * 流程（及子流程）下每个带ID的元素都建立扩展元素。
	 */
	private void addExtensionElements(Element container) {
		for (Element child : container.elements()) {
			// Children without an id are skipped entirely, including a subprocess, whose nested
			// nodes are then not visited either.
			if (StringUtil.isEmpty(child.attributeValue("id"))) {
				continue;
			}
			BpmDefineXmlUtil.extensionElements(child);
			Element multiInstance = child.element("multiInstanceLoopCharacteristics");
			if (multiInstance != null && NodeType.USERTASK.getKey().equals(child.getName())) {
				signCollection(child.attributeValue("id"), multiInstance);
			}
			// Recursion goes only into subprocess elements, so elements nested under other kinds
			// of element are left alone.
			if (NodeType.SUBPROCESS.getKey().equals(child.getName())) {
				addExtensionElements(child);
			}
		}
	}

	private void signCollection(String nodeId, Element multiInstance) {
		Element root = multiInstance.getDocument().getRootElement();
		// The activiti prefix is declared on the root only if no prefix already maps that URI. The
		// namespace is then read back so an existing prefix is reused.
		if (root.getNamespaceForURI(ACTIVITI_NS) == null) {
			root.addNamespace("activiti", ACTIVITI_NS);
		}
		Namespace ns = root.getNamespaceForURI(ACTIVITI_NS);
		// A collection set in the designer is kept together with its own elementVariable. Example:
		// node sign1 with no collection gets signUsers_sign1 and the element variable assignee.
		if (multiInstance.attribute(QName.get("collection", ns)) == null) {
			multiInstance.addAttribute(QName.get("collection", ns), "signUsers_" + nodeId);
			multiInstance.addAttribute(QName.get("elementVariable", ns), "assignee");
		}
	}

}
