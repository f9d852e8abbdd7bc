/*
 * Builds the form options a task command carries: the node's own form when the node has one with a
 * form value, otherwise the process's global form. The chosen form is turned into a map by
 * JacksonBpmDefineCommonBuilder, with scope "node" or "flow". The instance ID and business key are
 * added when an instance is known, and the map is stored on the command as JSON.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.helper.data.JacksonBpmDefineCommonBuilder;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程表单服务。
 * 任务的表单选项：节点配置了表单时为节点表单及其节点权限，否则为流程的全局表单及其流程权限，
 * 另带流程实例ID和业务主键；以JSON放入命令，随业务数据保存。
 * </pre>
 */
@Service
public class BpmFormServiceImpl implements BpmFormService {

	@Resource
	private IBpmDefineReader bpmDefineReader;

	@Override
	public void setFormOptions(BaseActionCmd cmd, String procDefId, String nodeId, IBpmProcInst instance) {
		IBpmNodeDefine node = bpmDefineReader.getNode(procDefId, nodeId);
		// An unknown node ID gives a null node, which falls through to the global form.
		IForm nodeForm = BeanUtils.isEmpty(node) ? null : node.getForm();
		Map<String, Object> options;
		// A node form whose formValue is empty counts as no node form, so the global form is used
		// instead.
		if (BeanUtils.isNotEmpty(nodeForm) && StringUtil.isNotEmpty(nodeForm.getFormValue())) {
			options = JacksonBpmDefineCommonBuilder.buildFlowForm(procDefId, nodeId, "node", nodeForm);
		} else {
			IBpmProcDefine<BpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(procDefId);
			IForm globalForm = procDefine.getBpmProcExtendDefine().getGlobalForm();
			if (BeanUtils.isEmpty(globalForm)) {
				// With no global form either, the command's form options are left unchanged.
				return;
			}
			// Flow scope has no node, so the node ID passed on is null.
			options = JacksonBpmDefineCommonBuilder.buildFlowForm(procDefId, null, "flow", globalForm);
		}
		// Without an instance, for example before one is started, the options have no instId or
		// bizKey keys.
		if (BeanUtils.isNotEmpty(instance)) {
			options.put("instId", instance.getId());
			options.put("bizKey", instance.getBizKey());
		}
		cmd.setFormOptions(JacksonUtil.toJsonString(options));
	}
}
