/*
 * Builds the in-memory model of a process definition from its stored BPMN XML and answers lookups
 * from it. parsed keeps one ParsedDefine per definition id; on a miss, parse loads the definition
 * row, reads the process-level extensions, and parseScope walks the process, creating node
 * definitions, recursing into sub-processes and then linking sequence flows. The node map is flat
 * across all scopes, so getNode finds nested nodes, while getStartEvent and getEndEvents keep only
 * nodes owned by the top define. Entries stay until cleanCache removes them, so a changed BPMN is
 * only read again after that call.
 */
package com.lc.ibps.bpmn.core.engine.def;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.dom4j.Element;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.model.define.BaseNodeDefine;
import com.lc.ibps.bpmn.model.define.BpmExtForm;
import com.lc.ibps.bpmn.model.define.BpmForm;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.model.define.BpmVariableDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.plugin.execution.procnotify.context.ProcNotifyPluginContext;
import com.lc.ibps.bpmn.plugin.task.userassign.context.UserAssignPluginContext;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

/**
 * <pre>
 * 描述：从流程定义的BPMN XML读取流程定义（节点、流转、扩展设置），按流程定义ID缓存。
 * 元素按本地名称读取（见 designer-format）；内嵌子流程的节点属于子流程的定义，
 * 其父定义为所在的流程定义；流程定义的节点列表包含内嵌子流程中的节点。
 * </pre>
 */
@Service
public class XmlBpmDefineReader implements IBpmDefineReader {

	private static final String EXTENSION_ELEMENTS = "extensionElements";
	private static final String SEQUENCE_FLOW = "sequenceFlow";
	private static final String MULTI_INSTANCE = "multiInstanceLoopCharacteristics";

	@Resource
	private BpmDefineRepository bpmDefineRepository;

	/** 流程定义ID → 解析结果 */
	private final Map<String, ParsedDefine> cache = new ConcurrentHashMap<String, ParsedDefine>();

	@Override
	@SuppressWarnings("unchecked")
	public <T extends IBpmProcExtendDefine> IBpmProcDefine<T> getBpmProcDefine(String defId) {
		// The cast through the wildcard lets the concrete define be returned for any requested
		// extend type; it is unchecked, so a wrong T only surfaces as a ClassCastException where
		// the extend define is used.
		return (IBpmProcDefine<T>) (IBpmProcDefine<?>) parsed(defId).procDefine;
	}

	@Override
	public IBpmNodeDefine getNode(String defId, String nodeId) {
		// Null for an unknown id. Because the map is shared by all scopes, two nodes with the same
		// id keep the one parsed last.
		return parsed(defId).nodes.get(nodeId);
	}

	@Override
	public IBpmNodeDefine getStartEvent(String defId) {
		BpmProcDefine procDefine = parsed(defId).procDefine;
		for (IBpmNodeDefine node : procDefine.getBpmNodeDefineList()) {
			// The owner check drops start events of embedded sub-processes, which addToParents
			// also puts in the top list; the first match in document order is returned.
			if (NodeType.START.equals(node.getType()) && node.getBpmProcDefine() == procDefine) {
				return node;
			}
		}
		return null;
	}

	@Override
	public List<IBpmNodeDefine> getEndEvents(String defId) {
		BpmProcDefine procDefine = parsed(defId).procDefine;
		List<IBpmNodeDefine> ends = new ArrayList<IBpmNodeDefine>();
		for (IBpmNodeDefine node : procDefine.getBpmNodeDefineList()) {
			// Same owner filter as getStartEvent; with no top-level end event the result is an
			// empty list, not null.
			if (NodeType.END.equals(node.getType()) && node.getBpmProcDefine() == procDefine) {
				ends.add(node);
			}
		}
		return ends;
	}

	@Override
	public void cleanCache(String defId) {
		// A null id is ignored because ConcurrentHashMap.remove throws on a null key.
		if (defId != null) {
			cache.remove(defId);
		}
	}

	private ParsedDefine parsed(String defId) {
		// Also keeps null away from ConcurrentHashMap.get, which throws on a null key.
		if (StringUtil.isEmpty(defId)) {
			throw new ProcessDefException("没有指定流程定义ID！");
		}
		ParsedDefine parsed = cache.get(defId);
		if (parsed == null) {
			// Parsing runs without a lock, so two threads missing together may both parse;
			// putIfAbsent keeps the result stored first, the other is dropped, and every caller
			// ends up sharing one instance.
			parsed = parse(defId);
			ParsedDefine old = cache.putIfAbsent(defId, parsed);
			if (old != null) {
				parsed = old;
			}
		}
		return parsed;
	}

	private ParsedDefine parse(String defId) {
		BpmDefinePo po = bpmDefineRepository.get(defId);
		if (po == null) {
			throw new ProcessDefException("流程定义【" + defId + "】不存在！");
		}
		if (StringUtil.isBlank(po.getBpmnXml())) {
			throw new ProcessDefException("流程定义【" + defId + "】没有BPMN！");
		}
		// Only the first child named process under the root is read; any further process in the
		// same BPMN is ignored.
		Element process = Dom4jUtil.loadXml(po.getBpmnXml()).getRootElement().element("process");
		if (process == null) {
			throw new ProcessDefException("流程定义【" + defId + "】的BPMN中没有流程！");
		}
		ParsedDefine parsed = new ParsedDefine();
		BpmProcDefine procDefine = new BpmProcDefine();
		procDefine.setProcDefineId(defId);
		// The stored definition key wins; the process element's id is only used when the row has
		// no key. Sub-process defines copy whichever key is chosen here.
		procDefine.setProcDefineKey(StringUtil.isNotEmpty(po.getDefKey()) ? po.getDefKey() : process.attributeValue("id"));
		// A missing extension element still produces an extend define, see parseExtendDefine.
		procDefine.setBpmProcExtendDefine(parseExtendDefine(process.element(EXTENSION_ELEMENTS)));
		// The top define is passed as both scope and top, so its own nodes are never pushed to a
		// parent list.
		parseScope(process, procDefine, procDefine, parsed.nodes);
		parsed.procDefine = procDefine;
		return parsed;
	}

	/**
	 * 解析一个流程范围（流程或内嵌子流程）中的节点和连线。
	 *
	 * @param scope 流程或子流程元素
	 * @param scopeDefine 该范围的流程定义
	 * @param topDefine 顶层流程定义（其节点列表包含所有节点）
	 * @param nodes 节点ID → 节点
	 */
	private void parseScope(Element scope, BpmProcDefine scopeDefine, BpmProcDefine topDefine,
			Map<String, IBpmNodeDefine> nodes) {
		for (Element element : scope.elements()) {
			// Children that NodeType.get does not recognise are not turned into nodes.
			NodeType type = NodeType.get(element.getName());
			if (type == null) {
				continue;
			}
			BaseNodeDefine node = createNode(element, type);
			node.setBpmProcDefine(scopeDefine);
			parseNodeExtensions(node, element.element(EXTENSION_ELEMENTS));
			// The node enters the shared map before any recursion, so the flow loops of this scope
			// and of inner scopes can reach it.
			nodes.put(node.getNodeId(), node);
			scopeDefine.getBpmNodeDefineList().add(node);
			// A nested node goes into its own define and, through addToParents, into every
			// enclosing define up to the top. For example, a node two sub-processes deep lands in
			// three lists, which is why the top list holds all nodes.
			if (scopeDefine != topDefine) {
				addToParents(scopeDefine.getParentBpmProcDefine(), node);
			}
			// The sub-process node itself belongs to the enclosing scope; its children get a new
			// define that shares the top id and key and points to the enclosing define as parent.
			if (NodeType.SUBPROCESS.equals(type)) {
				BpmProcDefine subDefine = new BpmProcDefine();
				subDefine.setProcDefineId(topDefine.getProcDefineId());
				subDefine.setProcDefineKey(topDefine.getProcDefineKey());
				subDefine.setParentBpmProcDefine(scopeDefine);
				parseScope(element, subDefine, topDefine, nodes);
			}
		}
		// Runs after all children of this scope, nested ones included, are in the map. A flow
		// whose source or target is not in the map is dropped without error; since the map is
		// shared, a flow may also link to nodes of an enclosing scope parsed earlier.
		for (Element flow : scope.elements(SEQUENCE_FLOW)) {
			IBpmNodeDefine source = nodes.get(flow.attributeValue("sourceRef"));
			IBpmNodeDefine target = nodes.get(flow.attributeValue("targetRef"));
			if (source != null && target != null) {
				source.getOutgoingNodeList().add(target);
				target.getIncomeNodeList().add(source);
			}
		}
	}

	private static void addToParents(BpmProcDefine define, IBpmNodeDefine node) {
		for (BpmProcDefine current = define; current != null; current = current.getParentBpmProcDefine()) {
			current.getBpmNodeDefineList().add(node);
		}
	}

	private static BaseNodeDefine createNode(Element element, NodeType type) {
		BaseNodeDefine node;
		Element multiInstance = element.element(MULTI_INSTANCE);
		// A user task becomes a sign node only when it has multi-instance characteristics; a
		// declared sign task without them is treated as parallel.
		if (NodeType.SIGNTASK.equals(type) || (NodeType.USERTASK.equals(type) && multiInstance != null)) {
			SignNodeDefine signNode = new SignNodeDefine();
			// Parallel unless isSequential is exactly "true": the comparison is case-sensitive, so
			// "TRUE" or a missing attribute gives a parallel sign node.
			signNode.setParallel(multiInstance == null || !"true".equals(multiInstance.attributeValue("isSequential")));
			// The type is forced to SIGNTASK, so a multi-instance user task never reports
			// USERTASK.
			signNode.setType(NodeType.SIGNTASK);
			node = signNode;
		} else {
			node = new BaseNodeDefine();
			node.setType(type);
		}
		node.setNodeId(element.attributeValue("id"));
		node.setName(element.attributeValue("name"));
		return node;
	}

	private void parseNodeExtensions(BaseNodeDefine node, Element ext) {
		if (ext == null) {
			return;
		}
		// Read first because the mere presence of buttons marks the attributes of every properties
		// element as button-initialized.
		Element buttons = ext.element("buttons");
		for (Element properties : ext.elements("properties")) {
			NodeAttributes attributes = parseNodeAttributes(properties, buttons != null);
			String parentDefKey = properties.attributeValue("parentDefKey");
			// Without parentDefKey the attributes become the node's local properties; otherwise
			// they are stored under that parent definition key. Each properties element is applied
			// in document order.
			if (StringUtil.isEmpty(parentDefKey)) {
				node.setLocalProperties(attributes);
			} else {
				node.setPropByParentProcDefineKey(parentDefKey, attributes);
			}
		}
		Element form = ext.element("form");
		if (form != null) {
			// fillForm returns null for an unrecognised form type, so setForm can receive null.
			node.setForm(fillForm(new BpmForm(), form));
		}
		if (buttons != null) {
			for (Element buttonElm : buttons.elements("button")) {
				Button button = new Button();
				button.setName(buttonElm.attributeValue("name"));
				button.setAlias(buttonElm.attributeValue("alias"));
				button.setCode(buttonElm.attributeValue("code"));
				node.getButtonList().add(button);
			}
		}
		Element plugins = ext.element("plugins");
		if (plugins != null) {
			// Only userAssign plugins are read for nodes, each into a fresh context.
			for (Element userAssign : plugins.elements("userAssign")) {
				UserAssignPluginContext context = new UserAssignPluginContext();
				context.parse(userAssign);
				node.getBpmPluginContextList().add(context);
			}
		}
	}

	private static NodeAttributes parseNodeAttributes(Element properties, boolean hasButtons) {
		NodeAttributes attributes = new NodeAttributes();
		attributes.setPrevHandler(properties.attributeValue("prevHandler"));
		attributes.setPostHandler(properties.attributeValue("postHandler"));
		attributes.setNotifyType(properties.attributeValue("notifyType"));
		attributes.setSkipExecutorEmpty(bool(properties, "skipExecutorEmpty"));
		// True whenever the node has a buttons element, whatever the attribute says.
		attributes.setButtonInitialized(hasButtons || bool(properties, "buttonInitialized"));
		return attributes;
	}

	private BpmProcExtendDefine parseExtendDefine(Element ext) {
		BpmProcExtendDefine extendDefine = new BpmProcExtendDefine();
		// The attributes object is set even when there is no extension element.
		extendDefine.setExtendAttributes(parseAttributes(ext == null ? null : ext.element("properties")));
		if (ext == null) {
			return extendDefine;
		}
		Element globalForm = ext.element("globalForm");
		if (globalForm != null) {
			BpmExtForm form = fillForm(new BpmExtForm(), globalForm);
			// Handlers are only set when the form type was recognised; otherwise null is stored as
			// the global form.
			if (form != null) {
				form.setPrevHandler(globalForm.attributeValue("prevHandler"));
				form.setPostHandler(globalForm.attributeValue("postHandler"));
			}
			extendDefine.setGlobalForm(form);
		}
		Element instForm = ext.element("instForm");
		if (instForm != null) {
			extendDefine.setInstForm(fillForm(new BpmForm(), instForm));
		}
		Element boDefine = ext.element("boDefine");
		// A boDefine without a non-blank key is ignored entirely.
		if (boDefine != null && StringUtil.isNotBlank(boDefine.attributeValue("key"))) {
			ProcBoDefine bo = new ProcBoDefine();
			bo.setKey(boDefine.attributeValue("key"));
			bo.setName(boDefine.attributeValue("name"));
			bo.setVersion(integer(boDefine.attributeValue("version")));
			// With a blank boSaveMode the save type is left as ProcBoDefine initialises it.
			if (StringUtil.isNotBlank(boDefine.attributeValue("boSaveMode"))) {
				bo.setSaveType(boDefine.attributeValue("boSaveMode"));
			}
			bo.setRequired(bool(boDefine, "isRequired"));
			extendDefine.setBoDefine(bo);
		}
		Element variables = ext.element("variables");
		if (variables != null) {
			List<IBpmVariableDefine> varList = new ArrayList<IBpmVariableDefine>();
			for (Element varElm : variables.elements("variable")) {
				BpmVariableDefine var = new BpmVariableDefine();
				var.setKey(varElm.attributeValue("key"));
				var.setName(varElm.attributeValue("name"));
				var.setDataType(varElm.attributeValue("dataType"));
				var.setRequired(bool(varElm, "isRequired"));
				var.setDefaultVal(varElm.attributeValue("defaultVal"));
				var.setDescription(varElm.attributeValue("description"));
				String nodeId = varElm.attributeValue("nodeId");
				// An absent and an empty nodeId both end up as null.
				var.setNodeId(StringUtil.isEmpty(nodeId) ? null : nodeId);
				varList.add(var);
			}
			extendDefine.setVarList(varList);
		}
		Element formOpinions = ext.element("formOpinions");
		if (formOpinions != null) {
			List<ProcFormOpinion> opinions = new ArrayList<ProcFormOpinion>();
			for (Element opinionElm : formOpinions.elements("formOpinion")) {
				ProcFormOpinion opinion = new ProcFormOpinion();
				opinion.setName(opinionElm.attributeValue("name"));
				opinion.setNodeId(opinionElm.attributeValue("nodeId"));
				String hide = opinionElm.attributeValue("bpmOpinionHide");
				// Three states: absent or empty gives null, otherwise Boolean.valueOf, so "TRUE"
				// is true and any other text such as "yes" is false.
				opinion.setBpmOpinionHide(StringUtil.isEmpty(hide) ? null : Boolean.valueOf(hide));
				opinions.add(opinion);
			}
			extendDefine.setFormOpinionList(opinions);
		}
		Element plugins = ext.element("plugins");
		if (plugins != null) {
			List<IBpmPluginContext> contexts = new ArrayList<IBpmPluginContext>();
			for (Element procNotify : plugins.elements("procNotify")) {
				// Only procNotify plugins are read at process level; each element's text is handed
				// to the context constructor.
				contexts.add(new ProcNotifyPluginContext(procNotify.getText()));
			}
			extendDefine.setBpmPluginContextList(contexts);
		}
		return extendDefine;
	}

	private static BpmDefineAttributes parseAttributes(Element properties) {
		BpmDefineAttributes attributes = new BpmDefineAttributes();
		if (properties == null) {
			return attributes;
		}
		attributes.setStatus(properties.attributeValue("status"));
		attributes.setTestStatus(properties.attributeValue("testStatus"));
		attributes.setNotifyType(properties.attributeValue("notifyType"));
		attributes.setTestNotifyType(properties.attributeValue("testNotifyType"));
		attributes.setPrevHandler(properties.attributeValue("prevHandler"));
		attributes.setPostHandler(properties.attributeValue("postHandler"));
		attributes.setSubjectRule(properties.attributeValue("subjectRule"));
		attributes.setAllowTransTo(bool(properties, "allowTransTo"));
		attributes.setSkipFirstNode(bool(properties, "skipFirstNode"));
		attributes.setSkipSameUser(bool(properties, "skipSameUser"));
		attributes.setSkipExecutorEmpty(bool(properties, "skipExecutorEmpty"));
		return attributes;
	}

	/**
	 * 按表单元素的属性填充表单；没有表单类型时为null。
	 */
	private static <F extends BpmForm> F fillForm(F form, Element formElm) {
		// A missing or unknown type makes the whole form null, and no other attribute is read.
		FormCategory type = FormCategory.fromValue(formElm.attributeValue("type"));
		if (type == null) {
			return null;
		}
		form.setType(type);
		form.setFormValue(formElm.attributeValue("formValue"));
		form.setName(formElm.attributeValue("name"));
		form.setVersion(integer(formElm.attributeValue("version")));
		form.setMobileValue(formElm.attributeValue("mobileValue"));
		form.setMobileName(formElm.attributeValue("mobileName"));
		form.setMobileVersion(integer(formElm.attributeValue("mobileVersion")));
		form.setEditUrl(formElm.attributeValue("editUrl"));
		form.setMobileUrl(formElm.attributeValue("mobileUrl"));
		form.setTemplateId(formElm.attributeValue("templateId"));
		form.setTemplateName(formElm.attributeValue("templateName"));
		return form;
	}

	private static boolean bool(Element element, String attrName) {
		// Case-insensitive: "true" and "TRUE" both count; a null result or any other text is
		// false.
		return "true".equalsIgnoreCase(Dom4jUtil.getString(element, attrName));
	}

	private static Integer integer(String value) {
		// Blank means no version. Surrounding spaces are trimmed, so " 3 " gives 3, while "3.0"
		// throws a ProcessDefException that names the value.
		if (StringUtil.isBlank(value)) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw new ProcessDefException("版本号不是整数：" + value);
		}
	}

	/** 一个流程定义的解析结果 */
	private static class ParsedDefine {
		private BpmProcDefine procDefine;
		/**
		 * Flat id-to-node map over every scope, filled by parseScope and read by getNode and flow
		 * linking.
		 */
		private final Map<String, IBpmNodeDefine> nodes = new HashMap<String, IBpmNodeDefine>();
	}

}
