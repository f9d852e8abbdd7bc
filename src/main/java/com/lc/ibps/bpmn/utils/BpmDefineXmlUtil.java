/*
 * Edits BPMN process-definition XML with dom4j. It finds any element by ID anywhere in the tree,
 * makes sure an element has an extensionElements child, and swaps named children there for freshly
 * built bpm-namespace elements. buildNewXml and buildNewScriptXml patch one node from an XML
 * fragment or a script. getNewXml loads the stored definition, parses the designer's settings
 * JSON, and rewrites process-level settings through writeGlobal and each listed node through
 * writeNode. Each public entry parses its own Document and returns its serialized text, so no
 * state is kept between calls.
 */
package com.lc.ibps.bpmn.utils;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.helper.JacksonBpmDefineSettinglBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

/**
 * <pre>
 * 描述：流程定义XML（BPMN）的节点操作工具：按ID查找节点、在节点的扩展元素下写入设置、写入脚本。
 * 元素按本地名称匹配，设计器XML（无命名空间）和引擎BPMN XML（BPMN命名空间）都适用。
 * 扩展设置的格式见 bpm 命名空间下的 properties、boDefine、globalForm、instForm、form、variables、
 * formOpinions、buttons、plugins 元素。
 * </pre>
 */
public class BpmDefineXmlUtil {

	/** 扩展元素名 */
	public static final String EXTENSION_ELEMENTS = "extensionElements";

	private static final String DOCUMENTATION = "documentation";
	/**
	 * Namespace and prefix for every settings element this class builds.
	 */
	private static final Namespace BPM = Namespace.get("bpm", "http://www.bpmhome.cn/bpm");
	private static final String PROPERTIES = "properties";
	private static final String PLUGINS = "plugins";

	/**
	 * Only static helpers, so no instances.
	 */
	private BpmDefineXmlUtil() {
	}

	/**
	 * 在父元素的后代中按ID查找元素（深度优先）。
	 *
	 * @param parent 父元素
	 * @param elementName 元素本地名称，"*" 表示任意元素
	 * @param id 元素ID
	 * @return 找到的元素，没有时为null
	 */
	public static Element elementByID(Element parent, String elementName, String id) {
		// Null parent or empty ID yields null instead of searching.
		if (parent == null || StringUtil.isEmpty(id)) {
			return null;
		}
		// The search is depth-first: a child is tested, then searched through, before its next
		// sibling. So with IDs [A, B], where A contains a match, the match inside A is returned
		// before B is looked at.
		for (Element child : parent.elements()) {
			if (("*".equals(elementName) || elementName.equals(child.getName()))
					&& id.equals(child.attributeValue("id"))) {
				return child;
			}
			Element found = elementByID(child, elementName, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 取元素的扩展元素（extensionElements），没有时按BPMN的次序（documentation之后）建立。
	 *
	 * @param element 流程或节点元素
	 * @return 扩展元素
	 */
	public static Element extensionElements(Element element) {
		Element ext = element.element(EXTENSION_ELEMENTS);
		if (ext != null) {
			return ext;
		}
		// The new element takes its parent's namespace, so it matches BPMN-namespaced and
		// namespace-free XML alike.
		ext = DocumentHelper.createElement(QName.get(EXTENSION_ELEMENTS, element.getNamespace()));
		List<Element> children = element.elements();
		int index = 0;
		// Skips leading documentation children. E.g. with children [documentation, incoming,
		// outgoing], the index stops at 1.
		while (index < children.size() && DOCUMENTATION.equals(children.get(index).getName())) {
			index++;
		}
		// dom4j's elements() list is backed by the element, so this insert places the new element
		// right after the documentation.
		children.add(index, ext);
		return ext;
	}

	/**
	 * 把一段XML写入节点的扩展元素下：先删除扩展元素下同名（本地名称）的元素，再加入这段XML的根元素。
	 * 这段XML为空时只删除。
	 *
	 * @param bpmnXml 流程定义XML
	 * @param xml 要写入的XML片段（bpm命名空间，须自带命名空间声明）
	 * @param nodeId 节点ID（流程ID表示流程本身）
	 * @param nodeName 写入元素的本地名称，如 plugins、boDefine
	 * @return 新的流程定义XML
	 */
	public static String buildNewXml(String bpmnXml, String xml, String nodeId, String nodeName) {
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element node = requiredElement(doc, nodeId);
		Element ext = extensionElements(node);
		// Removing every same-named child first means repeated calls leave at most one such
		// element.
		for (Element old : ext.elements(nodeName)) {
			ext.remove(old);
		}
		// A blank fragment only deletes.
		if (StringUtil.isNotBlank(xml)) {
			Element newElement = Dom4jUtil.loadXml(xml).getRootElement();
			// A copy is added because the parsed root still belongs to the fragment's document,
			// and dom4j refuses to add an element that already has a parent.
			ext.add(newElement.createCopy());
		}
		return doc.asXML();
	}

	/**
	 * 写入脚本任务的脚本（CDATA）。
	 *
	 * @param bpmnXml 流程定义XML
	 * @param script 脚本
	 * @param nodeId 脚本任务节点ID
	 * @return 新的流程定义XML
	 */
	public static String buildNewScriptXml(String bpmnXml, String script, String nodeId) {
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element node = requiredElement(doc, nodeId);
		Element scriptElm = node.element("script");
		if (scriptElm == null) {
			// A missing script element is appended last, in the node's namespace.
			scriptElm = node.addElement(QName.get("script", node.getNamespace()));
		}
		// Old text or CDATA is cleared first so the script is replaced rather than appended to,
		// and a null script becomes an empty CDATA.
		scriptElm.clearContent();
		scriptElm.addCDATA(script == null ? "" : script);
		return doc.asXML();
	}

	/**
	 * 按流程设置（设计器保存的设置JSON）生成流程定义的新BPMN XML：
	 * 流程属性、业务对象、发起表单、实例表单、变量、表单意见、流程订阅，以及各节点的表单、属性、按钮、人员分配。
	 * 设置中为null的变量、表单意见、订阅、节点属性、按钮、人员分配保持原样。
	 *
	 * @param defId 流程定义ID
	 * @param data 流程设置JSON
	 * @return 新的BPMN XML
	 */
	public static String getNewXml(String defId, String data) {
		BpmDefineRepository bpmDefineRepository = AppUtil.getBean(BpmDefineRepository.class);
		IBpmDefine bpmDefine = bpmDefineRepository.get(defId);
		if (bpmDefine == null || StringUtil.isEmpty(bpmDefine.getBpmnXml())) {
			// A missing definition or empty XML stops the rewrite before the settings are parsed.
			throw new ProcessDefException("流程定义【" + defId + "】不存在！");
		}
		BpmDefineSetting setting = JacksonBpmDefineSettinglBuilder.build(data);
		Document doc = Dom4jUtil.loadXml(bpmDefine.getBpmnXml());
		// The process element is found by local name directly under the root.
		Element process = doc.getRootElement().element("process");
		// With no global settings, the process's extension elements are not touched.
		if (setting.getGlobal() != null) {
			writeGlobal(extensionElements(process), setting.getGlobal());
		}
		if (BeanUtils.isNotEmpty(setting.getNodes())) {
			for (BpmDefineNode node : setting.getNodes()) {
				// Nodes are matched by ID at any depth under the process; settings for IDs not
				// found in the XML are skipped.
				Element nodeElm = elementByID(process, "*", node.getId());
				if (nodeElm != null) {
					writeNode(extensionElements(nodeElm), node);
				}
			}
		}
		return doc.asXML();
	}

	private static void writeGlobal(Element ext, BpmDefineGlobal global) {
		// Null or empty attributes keep the existing properties element.
		if (BeanUtils.isNotEmpty(global.getAttributes())) {
			Element properties = bpmElement(PROPERTIES);
			for (Attribute attribute : global.getAttributes()) {
				properties.addAttribute(attribute.getName(), attribute.getValue());
			}
			replace(ext, PROPERTIES, properties);
		}
		// Unlike variables or opinions, these three are always replaced, so a null business object
		// or form removes the existing element.
		replace(ext, "boDefine", boElement(global.getBo()));
		replace(ext, "globalForm", formElement("globalForm", global.getGlobalForm()));
		replace(ext, "instForm", formElement("instForm", global.getInstForm()));
		if (global.getVariables() != null) {
			// Null keeps the variables, but an empty list yields null from variablesElement and so
			// removes them.
			replace(ext, "variables", variablesElement(global.getVariables()));
		}
		if (global.getFormOpinions() != null) {
			replace(ext, "formOpinions", formOpinionsElement(global.getFormOpinions()));
		}
		if (global.getProcNotify() != null) {
			Element procNotify = null;
			// A blank notification removes procNotify, but plugins() still creates an empty
			// plugins element if none existed.
			if (StringUtil.isNotBlank(global.getProcNotify())) {
				procNotify = bpmElement("procNotify");
				procNotify.addCDATA(global.getProcNotify());
			}
			replace(plugins(ext), "procNotify", procNotify);
		}
	}

	private static void writeNode(Element ext, BpmDefineNode node) {
		// A null node form removes the node's existing form element.
		replace(ext, "form", formElement("form", node.getForm()));
		if (node.getAttributes() != null) {
			// 只替换节点本身的属性，各父流程下的属性（parentDefKey）保留
			for (Element old : ext.elements(PROPERTIES)) {
				if (StringUtil.isEmpty(old.attributeValue("parentDefKey"))) {
					ext.remove(old);
				}
			}
			// The new properties element goes after any kept parent-level ones.
			ext.add(nodePropertiesElement(node.getAttributes()));
		}
		if (node.getButtons() != null) {
			replace(ext, "buttons", buttonsElement(node.getButtons()));
		}
		if (node.getUserAssign() != null) {
			// The plugin XML is parsed and copied for the same parent-ownership reason as in
			// buildNewXml.
			Element userAssign = Dom4jUtil.loadXml(node.getUserAssign().getPluginXml()).getRootElement();
			replace(plugins(ext), "userAssign", userAssign.createCopy());
		}
	}

	/**
	 * 删除父元素下同名（本地名称）的元素，再加入新元素（为null时只删除）。
	 */
	private static void replace(Element parent, String name, Element newElement) {
		for (Element old : parent.elements(name)) {
			parent.remove(old);
		}
		if (newElement != null) {
			parent.add(newElement);
		}
	}

	/**
	 * Looks up by local name and creates a bpm plugins element at the end of the extension
	 * elements when none exists.
	 */
	private static Element plugins(Element ext) {
		Element plugins = ext.element(PLUGINS);
		if (plugins == null) {
			plugins = bpmElement(PLUGINS);
			ext.add(plugins);
		}
		return plugins;
	}

	private static Element bpmElement(String name) {
		return DocumentHelper.createElement(QName.get(name, BPM));
	}

	private static Element boElement(ProcBoDefine bo) {
		// Null makes replace remove boDefine.
		if (bo == null) {
			return null;
		}
		Element elm = bpmElement("boDefine");
		elm.addAttribute("boSaveMode", bo.getSaveType());
		elm.addAttribute("name", bo.getName());
		// Boolean settings are written as the text "true" or "false".
		elm.addAttribute("isRequired", String.valueOf(bo.isRequired()));
		elm.addAttribute("key", bo.getKey());
		elm.addAttribute("version", toText(bo.getVersion()));
		return elm;
	}

	private static Element formElement(String name, IForm form) {
		if (form == null) {
			return null;
		}
		Element elm = bpmElement(name);
		// dom4j's addAttribute leaves out an attribute whose value is null, so unset form fields
		// produce no attribute.
		elm.addAttribute("type", form.getType() == null ? null : form.getType().value());
		elm.addAttribute("formValue", form.getFormValue());
		elm.addAttribute("name", form.getName());
		elm.addAttribute("version", toText(form.getVersion()));
		elm.addAttribute("mobileValue", form.getMobileValue());
		elm.addAttribute("mobileName", form.getMobileName());
		elm.addAttribute("mobileVersion", toText(form.getMobileVersion()));
		elm.addAttribute("editUrl", form.getEditUrl());
		elm.addAttribute("mobileUrl", form.getMobileUrl());
		elm.addAttribute("templateId", form.getTemplateId());
		elm.addAttribute("templateName", form.getTemplateName());
		// The handler attributes exist only for forms that implement IExtForm.
		if (form instanceof IExtForm) {
			elm.addAttribute("prevHandler", ((IExtForm) form).getPrevHandler());
			elm.addAttribute("postHandler", ((IExtForm) form).getPostHandler());
		}
		return elm;
	}

	private static Element variablesElement(List<IBpmVariableDefine> variables) {
		// An empty list yields null so that replace removes the element.
		if (variables.isEmpty()) {
			return null;
		}
		Element elm = bpmElement("variables");
		for (IBpmVariableDefine var : variables) {
			Element varElm = elm.addElement(QName.get("variable", BPM));
			varElm.addAttribute("key", var.getKey());
			varElm.addAttribute("name", var.getName());
			varElm.addAttribute("dataType", var.getDataType());
			varElm.addAttribute("isRequired", String.valueOf(var.isRequired()));
			varElm.addAttribute("defaultVal", var.getDefaultVal());
			varElm.addAttribute("description", var.getDescription());
			varElm.addAttribute("nodeId", var.getNodeId());
		}
		return elm;
	}

	private static Element formOpinionsElement(List<ProcFormOpinion> formOpinions) {
		if (formOpinions.isEmpty()) {
			return null;
		}
		Element elm = bpmElement("formOpinions");
		for (ProcFormOpinion opinion : formOpinions) {
			Element opinionElm = elm.addElement(QName.get("formOpinion", BPM));
			opinionElm.addAttribute("name", opinion.getName());
			opinionElm.addAttribute("nodeId", opinion.getNodeId());
			// toText leaves null alone, so a missing flag gives no attribute instead of the text
			// "null".
			opinionElm.addAttribute("bpmOpinionHide", toText(opinion.getBpmOpinionHide()));
		}
		return elm;
	}

	private static Element nodePropertiesElement(NodeAttributes attributes) {
		Element elm = bpmElement(PROPERTIES);
		elm.addAttribute("prevHandler", attributes.getPrevHandler());
		elm.addAttribute("postHandler", attributes.getPostHandler());
		elm.addAttribute("notifyType", attributes.getNotifyType());
		// Always written, as "true" or "false", unlike the string attributes above.
		elm.addAttribute("skipExecutorEmpty", String.valueOf(attributes.isSkipExecutorEmpty()));
		elm.addAttribute("buttonInitialized", String.valueOf(attributes.isButtonInitialized()));
		return elm;
	}

	private static Element buttonsElement(List<Button> buttons) {
		// Empty yields null so that replace removes the buttons element.
		if (buttons.isEmpty()) {
			return null;
		}
		Element elm = bpmElement("buttons");
		for (Button button : buttons) {
			Element buttonElm = elm.addElement(QName.get("button", BPM));
			buttonElm.addAttribute("name", button.getName());
			buttonElm.addAttribute("alias", button.getAlias());
			buttonElm.addAttribute("code", button.getCode());
		}
		return elm;
	}

	private static String toText(Object value) {
		// E.g. 2 becomes "2", while null stays null so the attribute is left out.
		return value == null ? null : String.valueOf(value);
	}

	private static Element requiredElement(Document doc, String nodeId) {
		// The search covers the whole document, so a process ID addresses the process element
		// itself.
		Element node = elementByID(doc.getRootElement(), "*", nodeId);
		if (node == null) {
			// An unknown node ID aborts instead of writing into the wrong place.
			throw new ProcessDefException("流程定义中不存在节点【" + nodeId + "】！");
		}
		return node;
	}

}
