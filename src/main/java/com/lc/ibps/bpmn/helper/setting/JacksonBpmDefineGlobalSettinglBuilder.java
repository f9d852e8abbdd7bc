/*
 * Reads the global part of a process setting map into a BpmDefineGlobal: attributes, business
 * object, start and instance forms, variables, form opinions and subscriptions. Each section is
 * optional and type-checked, and a value of the wrong shape is treated as absent. buildForm and
 * getMap are package-visible, and JacksonBpmDefineNodeSettinglBuilder uses them for node forms.
 */
package com.lc.ibps.bpmn.helper.setting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.model.define.BpmExtForm;
import com.lc.ibps.bpmn.model.define.BpmForm;
import com.lc.ibps.bpmn.model.define.BpmVariableDefine;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;

import cn.hutool.core.convert.Convert;

/**
 * <pre>
 * 描述：从流程设置（设计器JSON解析成的Map）的 global 部分构建全局设置：
 * attributes（属性对象，或 {name,value} 列表）、bo、form（发起表单）、instForm（实例表单）、
 * variables、formOpinions（意见名 → {nodeId:[...],bpmOpinionHide}）、procNotify（订阅数组）。
 * </pre>
 */
public class JacksonBpmDefineGlobalSettinglBuilder {

	/**
	 * 构建全局设置；没有 global 时为空的全局设置。
	 *
	 * @param settingMap 流程设置
	 * @return 全局设置
	 */
	public static BpmDefineGlobal buildGlobal(Map<String, Object> settingMap) {
		BpmDefineGlobal global = new BpmDefineGlobal();
		Map<String, Object> globalMap = getMap(settingMap, "global");
		// A missing or non-object global yields a BpmDefineGlobal with nothing set.
		if (globalMap == null) {
			return global;
		}
		global.setAttributes(buildAttributes(globalMap.get("attributes")));
		global.setBo(buildBo(getMap(globalMap, "bo")));
		Map<String, Object> formMap = getMap(globalMap, "form");
		BpmExtForm globalForm = buildForm(new BpmExtForm(), formMap);
		// Handlers are copied only when a form was built. formMap is non-null here because
		// buildForm returned a form.
		if (globalForm != null) {
			globalForm.setPrevHandler(Convert.toStr(formMap.get("prevHandler")));
			globalForm.setPostHandler(Convert.toStr(formMap.get("postHandler")));
		}
		global.setGlobalForm(globalForm);
		global.setInstForm(buildForm(new BpmForm(), getMap(globalMap, "instForm")));
		global.setVariables(buildVariables(globalMap.get("variables")));
		global.setFormOpinions(buildFormOpinions(getMap(globalMap, "formOpinions")));
		Object procNotify = globalMap.get("procNotify");
		// A subscription array is stored as JSON text and any other value as its string. When the
		// value is absent, procNotify is left unset.
		if (procNotify instanceof List) {
			global.setProcNotify(JacksonUtil.toJsonString(procNotify));
		} else if (procNotify != null) {
			global.setProcNotify(procNotify.toString());
		}
		return global;
	}

	/**
	 * 按表单的Map填充表单；没有表单类型（type）时为null。
	 * editFormRights 为对象或数组时转回JSON文本。
	 */
	static <F extends BpmForm> F buildForm(F form, Map<String, Object> formMap) {
		if (formMap == null) {
			return null;
		}
		// When FormCategory.fromValue finds no type for the text, the whole form is null, whatever
		// other fields the map holds. A missing type is looked up as an empty string.
		FormCategory type = FormCategory.fromValue(Convert.toStr(formMap.get("type"), ""));
		if (type == null) {
			return null;
		}
		form.setType(type);
		form.setFormValue(Convert.toStr(formMap.get("formValue")));
		form.setName(Convert.toStr(formMap.get("name")));
		// Convert.toInt with a null default leaves the version null when it is missing or not a
		// number, for example "v2".
		form.setVersion(Convert.toInt(formMap.get("version"), null));
		form.setMobileValue(Convert.toStr(formMap.get("mobileValue")));
		form.setMobileName(Convert.toStr(formMap.get("mobileName")));
		form.setMobileVersion(Convert.toInt(formMap.get("mobileVersion"), null));
		form.setEditUrl(Convert.toStr(formMap.get("editUrl")));
		form.setMobileUrl(Convert.toStr(formMap.get("mobileUrl")));
		form.setTemplateId(Convert.toStr(formMap.get("templateId")));
		form.setTemplateName(Convert.toStr(formMap.get("templateName")));
		Object rights = formMap.get("editFormRights");
		// Object or array rights are turned back into JSON text. Blank text leaves the rights
		// unset.
		if (rights instanceof Map || rights instanceof List) {
			form.setEditFormRights(JacksonUtil.toJsonString(rights));
		} else if (rights != null && StringUtil.isNotBlank(rights.toString())) {
			form.setEditFormRights(rights.toString());
		}
		return form;
	}

	/**
	 * 取Map中的对象值，不是对象时为null。
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> getMap(Map<String, Object> map, String key) {
		// A null map, a missing key and a non-object value all give null, so callers treat them
		// alike.
		Object value = map == null ? null : map.get(key);
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	@SuppressWarnings("unchecked")
	private static List<Attribute> buildAttributes(Object value) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		// Object form: {"a":1,"b":null} gives one Attribute a="1", because null values are
		// skipped. List form needs a non-blank name and a non-null value in each item. Any other
		// shape gives an empty list, not null.
		if (value instanceof Map) {
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				if (entry.getValue() != null) {
					attributes.add(new Attribute(entry.getKey(), Convert.toStr(entry.getValue())));
				}
			}
		} else if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				if (item instanceof Map) {
					Map<String, Object> attr = (Map<String, Object>) item;
					String name = Convert.toStr(attr.get("name"));
					if (StringUtil.isNotBlank(name) && attr.get("value") != null) {
						attributes.add(new Attribute(name, Convert.toStr(attr.get("value"))));
					}
				}
			}
		}
		return attributes;
	}

	/**
	 * 业务对象：code 为空表示没有绑定业务对象。
	 */
	private static ProcBoDefine buildBo(Map<String, Object> boMap) {
		// A missing or blank code means no business object: null is returned and the other bo
		// fields are ignored.
		if (boMap == null || StringUtil.isBlank(Convert.toStr(boMap.get("code")))) {
			return null;
		}
		ProcBoDefine bo = new ProcBoDefine();
		bo.setKey(Convert.toStr(boMap.get("code")));
		bo.setName(Convert.toStr(boMap.get("name")));
		// Version defaults to 0 when absent. saveMode replaces the default save type only when
		// non-blank, and isRequired defaults to false.
		bo.setVersion(Convert.toInt(boMap.get("version"), 0));
		String saveMode = Convert.toStr(boMap.get("saveMode"));
		if (StringUtil.isNotBlank(saveMode)) {
			bo.setSaveType(saveMode);
		}
		bo.setRequired(Convert.toBool(boMap.get("isRequired"), false));
		return bo;
	}

	@SuppressWarnings("unchecked")
	private static List<IBpmVariableDefine> buildVariables(Object value) {
		// Unlike attributes, a missing or non-array variables value gives null rather than an
		// empty list.
		if (!(value instanceof List)) {
			return null;
		}
		List<IBpmVariableDefine> variables = new ArrayList<IBpmVariableDefine>();
		for (Object item : (List<Object>) value) {
			if (!(item instanceof Map)) {
				continue;
			}
			Map<String, Object> varMap = (Map<String, Object>) item;
			BpmVariableDefine var = new BpmVariableDefine();
			var.setName(Convert.toStr(varMap.get("name")));
			var.setKey(Convert.toStr(varMap.get("key")));
			var.setDataType(Convert.toStr(varMap.get("dataType")));
			var.setRequired(Convert.toBool(varMap.get("isRequired"), false));
			var.setDefaultVal(Convert.toStr(varMap.get("defaultVal")));
			var.setDescription(Convert.toStr(varMap.get("description")));
			String nodeId = Convert.toStr(varMap.get("nodeId"));
			// A blank node id is stored as null.
			var.setNodeId(StringUtil.isBlank(nodeId) ? null : nodeId);
			variables.add(var);
		}
		return variables;
	}

	private static List<ProcFormOpinion> buildFormOpinions(Map<String, Object> opinionMap) {
		if (opinionMap == null) {
			return null;
		}
		List<ProcFormOpinion> opinions = new ArrayList<ProcFormOpinion>();
		for (Map.Entry<String, Object> entry : opinionMap.entrySet()) {
			// Each key becomes one opinion named by that key. Example:
			// {"leader":{"nodeId":["n1","n2"],"bpmOpinionHide":true}} gives name leader, nodeId as
			// the text ["n1","n2"] and hide true. A non-object value leaves both node id and hide
			// null.
			Map<String, Object> value = getMap(opinionMap, entry.getKey());
			ProcFormOpinion opinion = new ProcFormOpinion();
			opinion.setName(entry.getKey());
			Object nodeIds = value == null ? null : value.get("nodeId");
			opinion.setNodeId(nodeIds instanceof List ? JacksonUtil.toJsonString(nodeIds) : Convert.toStr(nodeIds));
			opinion.setBpmOpinionHide(value == null ? null : Convert.toBool(value.get("bpmOpinionHide"), null));
			opinions.add(opinion);
		}
		return opinions;
	}

}
