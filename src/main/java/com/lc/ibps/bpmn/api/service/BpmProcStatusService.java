package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.image.FlowImageStyle;

import java.util.Map;

/**
 * <pre>
 * 描述：流程实例状态服务
 * </pre>
 */
public interface BpmProcStatusService {

	/**
	 * 取流程实例各节点的状态样式（节点ID为key）
	 */
	Map<String, FlowImageStyle> getProcInstStatus(String bpmnInstId);

}
