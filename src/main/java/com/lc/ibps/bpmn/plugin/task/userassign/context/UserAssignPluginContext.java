/*
 * Keeps a node's user assignment rules in one normalized form, a list of rule maps, and converts
 * among designer JSON, the bpm userAssign XML element and the runtime plugin definition. Both
 * parse methods rebuild that list through toRule and toCalc, and setRules drops any cached
 * definition. getBpmPluginDefine builds the definition once by asking the plugin container for a
 * parser for each calc type and feeding it the calc as JSON, then reuses the result until the
 * rules change. Methods touching rules or the cache are synchronized on this prototype-scoped
 * instance.
 */
package com.lc.ibps.bpmn.plugin.task.userassign.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.core.engine.def.handler.PluginContextContainer;
import com.lc.ibps.bpmn.plugin.task.userassign.def.UserAssignPluginDefine;
import com.lc.ibps.bpmn.plugin.task.userassign.runtime.UserAssignPlugin;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;

/**
 * <pre>
 * 描述：人员分配插件上下文（插件类型 userAssign）。
 * 规则来自设计器的JSON或流程定义中的 bpm:userAssign 元素，两者可互相转换：
 * JSON 为规则数组，或 {"pluginType":"userAssign","rules":[...]}；
 * 规则为 {"name":"","groupNo":1,"condition":"","calcs":[{"pluginType":"user","source":"start","logicCal":"or"}]}。
 * 每个人员计算（calc）由名为 类型+PluginContext 的解析器 bean 解析成插件上下文，在第一次取插件定义时进行。
 * 节点人员由 UserAssignPlugin 按插件定义中的规则计算。
 * </pre>
 */
@Component("userAssignPluginContext")
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UserAssignPluginContext implements IUserQueryPluginContext, IPluginParser {

	private static final Namespace BPM_NS = Namespace.get("bpm", "http://www.bpmhome.cn/bpm");
	private static final String PLUGIN_TYPE = "pluginType";
	private static final String RULE = "rule";
	private static final String NAME = "name";
	private static final String GROUP_NO = "groupNo";
	private static final String CONDITION = "condition";
	private static final String CALCS = "calcs";

	/** 规则（JSON形式） */
	private List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
	/** 由规则解析得到的插件定义 */
	private UserAssignPluginDefine pluginDefine;

	/**
	 * 解析设计器的人员分配JSON。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized void parse(String json) {
		List<Object> list;
		// Accepts either a bare array or an object whose rules entry is the array; a missing or
		// non-list rules value yields no rules.
		if (JacksonUtil.isJsonArray(json)) {
			list = JacksonUtil.getDTOList(json, Object.class);
		} else {
			Object value = JacksonUtil.toMap(json).get("rules");
			list = value instanceof List ? (List<Object>) value : new ArrayList<Object>();
		}
		List<Map<String, Object>> parsed = new ArrayList<Map<String, Object>>();
		for (Object item : list) {
			// Every rule must be a JSON object; any other item rejects the whole input.
			if (!(item instanceof Map)) {
				throw new ProcessDefException("人员分配规则格式不正确：" + json);
			}
			Map<String, Object> rule = (Map<String, Object>) item;
			List<Map<String, Object>> calcs = new ArrayList<Map<String, Object>>();
			Object calcList = rule.get(CALCS);
			// A calcs value that is missing or not a list gives a rule with no calcs.
			if (calcList instanceof List) {
				for (Object calc : (List<Object>) calcList) {
					calcs.add(toCalc((Map<String, Object>) calc));
				}
			}
			// groupNo defaults to 1 when it is absent or cannot be converted; for example "3"
			// becomes 3.
			parsed.add(toRule(Convert.toStr(rule.get(NAME)), Convert.toInt(rule.get(GROUP_NO), 1),
					Convert.toStr(rule.get(CONDITION)), calcs));
		}
		setRules(parsed);
	}

	/**
	 * 解析流程定义中的 bpm:userAssign 元素。
	 */
	public synchronized void parse(Element userAssign) {
		List<Map<String, Object>> parsed = new ArrayList<Map<String, Object>>();
		// Only rule children are read, and inside a rule every child element except condition is
		// treated as a calc.
		for (Element ruleElm : userAssign.elements(RULE)) {
			List<Map<String, Object>> calcs = new ArrayList<Map<String, Object>>();
			for (Element calcElm : ruleElm.elements()) {
				if (CONDITION.equals(calcElm.getName())) {
					continue;
				}
				Map<String, Object> calc = new LinkedHashMap<String, Object>();
				// The element name becomes pluginType and each attribute becomes a setting, the
				// reverse of what getPluginXml writes.
				calc.put(PLUGIN_TYPE, calcElm.getName());
				for (Attribute attr : calcElm.attributes()) {
					calc.put(attr.getName(), attr.getValue());
				}
				calcs.add(toCalc(calc));
			}
			Element conditionElm = ruleElm.element(CONDITION);
			parsed.add(toRule(ruleElm.attributeValue(NAME), Convert.toInt(ruleElm.attributeValue(GROUP_NO), 1),
					conditionElm == null ? null : conditionElm.getText(), calcs));
		}
		setRules(parsed);
	}

	/**
	 * 规则的 bpm:userAssign XML；每个人员计算写为一个元素，元素名为计算类型，其余设置为属性。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized String getPluginXml() {
		Element root = DocumentHelper.createElement(QName.get("userAssign", BPM_NS));
		for (Map<String, Object> rule : rules) {
			Element ruleElm = root.addElement(QName.get(RULE, BPM_NS));
			if (rule.get(NAME) != null) {
				ruleElm.addAttribute(NAME, (String) rule.get(NAME));
			}
			// groupNo is always written, from its stored Integer.
			ruleElm.addAttribute(GROUP_NO, String.valueOf(rule.get(GROUP_NO)));
			String condition = (String) rule.get(CONDITION);
			// Blank conditions are left out; the stored condition is already trimmed.
			if (StringUtil.isNotBlank(condition)) {
				ruleElm.addElement(QName.get(CONDITION, BPM_NS)).addCDATA(condition);
			}
			for (Map<String, Object> calc : (List<Map<String, Object>>) rule.get(CALCS)) {
				Element calcElm = ruleElm.addElement(QName.get((String) calc.get(PLUGIN_TYPE), BPM_NS));
				for (Map.Entry<String, Object> entry : calc.entrySet()) {
					// pluginType is already the element name, so it is not repeated as an
					// attribute, and null settings are skipped.
					if (!PLUGIN_TYPE.equals(entry.getKey()) && entry.getValue() != null) {
						calcElm.addAttribute(entry.getKey(), String.valueOf(entry.getValue()));
					}
				}
			}
		}
		return root.asXML();
	}

	@Override
	public Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass() {
		return UserAssignPlugin.class;
	}

	/**
	 * 规则的JSON（规则数组），供设计器编辑。
	 */
	public synchronized String getJson() {
		return JacksonUtil.toJsonString(rules);
	}

	/**
	 * 插件定义：人员分配规则，规则中的人员计算解析为插件上下文。
	 */
	@Override
	@SuppressWarnings("unchecked")
	public synchronized Object getBpmPluginDefine() {
		// Parsed calc contexts are built once and shared by later callers until the rules are
		// replaced.
		if (pluginDefine != null) {
			return pluginDefine;
		}
		PluginContextContainer container = AppUtil.getBean(PluginContextContainer.class);
		UserAssignPluginDefine define = new UserAssignPluginDefine();
		for (Map<String, Object> ruleMap : rules) {
			UserAssignRule rule = new UserAssignRule();
			rule.setName((String) ruleMap.get(NAME));
			rule.setGroupNo((Integer) ruleMap.get(GROUP_NO));
			rule.setCondition((String) ruleMap.get(CONDITION));
			for (Map<String, Object> calc : (List<Map<String, Object>>) ruleMap.get(CALCS)) {
				String calcType = (String) calc.get(PLUGIN_TYPE);
				IPluginParser parser = container.getPluginParse(calcType);
				// The parser must also be a plugin context, because the parsed object itself is
				// stored on the rule.
				if (!(parser instanceof IBpmPluginContext)) {
					throw new ProcessDefException("人员计算插件【" + calcType + "】没有插件上下文！");
				}
				// The calc map is handed over as JSON, for example
				// {"pluginType":"user","source":"start"}.
				parser.parse(JacksonUtil.toJsonString(calc));
				rule.getCalcPluginContextList().add((IBpmPluginContext) parser);
			}
			define.getRuleList().add(rule);
		}
		pluginDefine = define;
		return pluginDefine;
	}

	private void setRules(List<Map<String, Object>> rules) {
		this.rules = rules;
		// Any change to the rules invalidates the cached definition, so the next
		// getBpmPluginDefine rebuilds it.
		this.pluginDefine = null;
	}

	private static Map<String, Object> toRule(String name, int groupNo, String condition,
			List<Map<String, Object>> calcs) {
		Map<String, Object> rule = new LinkedHashMap<String, Object>();
		rule.put(NAME, name);
		rule.put(GROUP_NO, groupNo);
		// A null condition becomes an empty string, so getPluginXml and the definition never see
		// null.
		rule.put(CONDITION, condition == null ? "" : condition.trim());
		rule.put(CALCS, calcs);
		return rule;
	}

	private static Map<String, Object> toCalc(Map<String, Object> calc) {
		String calcType = Convert.toStr(calc.get(PLUGIN_TYPE));
		// A calc without a type cannot be mapped to an element or a parser, so it is rejected.
		if (StringUtil.isBlank(calcType)) {
			throw new ProcessDefException("人员计算没有指定插件类型：" + JacksonUtil.toJsonString(calc));
		}
		// The copy keeps the original key order, which getPluginXml follows when writing
		// attributes.
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : calc.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Collection) {
				// Collections are flattened to comma-joined text, so ["u1","u2"] becomes "u1,u2";
				// every other non-null value becomes a string.
				value = CollUtil.join((Collection<?>) value, ",");
			}
			copy.put(entry.getKey(), value == null ? null : Convert.toStr(value));
		}
		return copy;
	}

}
