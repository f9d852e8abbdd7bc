/*
 * Holds the shared pieces of a process definition's data: the business-object summary, the
 * variable list and form maps with their permissions. The global and variable builders call these
 * methods. Form permissions are looked up by definition ID, node ID and rights type, and the
 * stored permission JSON is parsed into a map.
 */
package com.lc.ibps.bpmn.helper.data;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：流程定义构建公共类
 * </pre>
 */
public class JacksonBpmDefineCommonBuilder {
	/**
	 * The result always holds saveMode. It is "table" when no business object is bound; otherwise
	 * it is whatever getSaveType returns.
	 */
	public static Map<String, Object> buildBo(BpmProcExtendDefine ext) {
		ProcBoDefine boDef = ext.getBoDefine();

		String saveMode = "table";
		String name = "";
		String code = "";
		Integer version = 0;
		if (BeanUtils.isNotEmpty(boDef)) {
			saveMode = boDef.getSaveType();

			name = boDef.getName();
			code = boDef.getKey();
			version = boDef.getVersion();
		}

		Map<String, Object> bo = new HashMap<>();
		bo.put("saveMode", saveMode);
		// name and version are written only together with a non-blank code, so readers test for
		// "code" to know whether a business object exists.
		if (StringUtil.isNotBlank(code)) {
			bo.put("code", code);
			bo.put("name", name);
			bo.put("version", version);
		}
		return bo;
	}

	/**
	 * 构建流程变量。
	 * 
	 * @param varList
	 */
	public static List<Map<String, Object>> buildVariables(List<IBpmVariableDefine> varList) {
		List<Map<String, Object>> vars = new ArrayList<>();
		if (BeanUtils.isEmpty(varList)) {
			return vars;
		}

		for (IBpmVariableDefine var : varList) {
			Map<String, Object> varMap = new HashMap<>();
			varMap.put("name", var.getName());
			varMap.put("key", var.getKey());
			varMap.put("dataType", var.getDataType());
			// The flag is written as the string "true" or "false", not as a Boolean.
			varMap.put("isRequired", (var.isRequired() ? "true" : "false"));
			varMap.put("defaultVal", var.getDefaultVal());
			varMap.put("description", var.getDescription());
			varMap.put("nodeId", var.getNodeId());

			vars.add(varMap);
		}

		return vars;
	}

	/**
	 * 填充表单。
	 * 
	 * @param defId
	 * @param form
	 */
	public static Map<String, Object> buildFlowExtForm(String defId, IExtForm form) {
		// The flow-level form uses a null node ID and the rights type "flow" when looking up
		// permissions.
		Map<String, Object> formMap = buildFlowForm(defId, null, "flow", form);
		// Without a form, both handlers are empty strings, matching the placeholders used by
		// buildFlowForm.
		formMap.put("prevHandler", BeanUtils.isNotEmpty(form) ? form.getPrevHandler() : "");
		formMap.put("postHandler", BeanUtils.isNotEmpty(form) ? form.getPostHandler() : "");
		return formMap;
	}

	/**
	 * 构建表单对象。
	 * 
	 * @param defId		流程定义ID。
	 * @param nodeId 	节点ID。
	 * @param rightsType 类型。
	 * @param form 		表单对象。
	 * @return
	 */
	public static Map<String, Object> buildFlowForm(String defId, String nodeId, String rightsType, IForm form) {
		// Every key is always present. When the form is absent, each value is an empty string and
		// no permission lookup runs.
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("type", BeanUtils.isNotEmpty(form) ? form.getType().value() : "");// 表单类型 inner,url
		json.put("version", BeanUtils.isNotEmpty(form) ? form.getVersion() : "");
		json.put("mobileVersion", BeanUtils.isNotEmpty(form) ? form.getMobileVersion() : "");
		json.put("formValue", BeanUtils.isNotEmpty(form) ? form.getFormValue() : "");// 表单值
		json.put("mobileValue", BeanUtils.isNotEmpty(form) ? form.getMobileValue() : "");// 移动表单值
		json.put("name", BeanUtils.isNotEmpty(form) ? form.getName() : "");// 表单显示名称
		json.put("mobileName", BeanUtils.isNotEmpty(form) ? form.getMobileName() : "");// 移动端表单显示名称
		json.put("editUrl", BeanUtils.isNotEmpty(form) ? form.getEditUrl() : "");
		// This holds null when a form exists but no rights record matches.
		json.put("editFormRights", BeanUtils.isNotEmpty(form) ? buildFormRights(defId, nodeId, rightsType) : "");// 表单权限
		json.put("mobileUrl", BeanUtils.isNotEmpty(form) ? form.getMobileUrl() : "");
		json.put("templateId", BeanUtils.isNotEmpty(form) ? form.getTemplateId() : "");
		json.put("templateName", BeanUtils.isNotEmpty(form) ? form.getTemplateName() : "");
		return json;
	}

	/**
	 * 构建流程表单权限。
	 * 
	 * @param defId
	 * @param nodeId
	 * @param rightsType
	 * @return
	 */
	public static Map<String, Object> buildFormRights(String defId, String nodeId, String rightsType) {
		BpmFormRightsRepository bpmFormRightsRepository = AppUtil.getBean(BpmFormRightsRepository.class);
		// A null nodeId selects definition-level rights, as the flow and instance forms do.
		BpmFormRightsPo po = bpmFormRightsRepository.getByDefIdAndNodeIdAndRightsType(defId, nodeId, rightsType);
		return BeanUtils.isEmpty(po) ? null : JacksonUtil.toMapRecursion(po.getPermission());
	}
}
