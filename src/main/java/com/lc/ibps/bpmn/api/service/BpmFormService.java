package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * <pre>
 * 描述：流程表单服务
 * </pre>
 */
public interface BpmFormService {

	/**
	 * 按流程定义、节点和实例设置命令的表单选项
	 */
	void setFormOptions(BaseActionCmd cmd, String procDefId, String nodeId, IBpmProcInst instance);

}
