/*
 * Reads parsed process definitions and their nodes by definition id, with a per-definition cache
 * that can be cleared.
 */
package com.lc.ibps.bpmn.api.define;

import java.util.List;

import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * <pre>
 * 描述：流程定义读取：按定义ID解析流程定义及其节点。
 * </pre>
 */
public interface IBpmDefineReader {

	<T extends IBpmProcExtendDefine> IBpmProcDefine<T> getBpmProcDefine(String defId);

	IBpmNodeDefine getNode(String defId, String nodeId);

	IBpmNodeDefine getStartEvent(String defId);

	/**
	 * Returns a list because a definition may have more than one end event.
	 */
	List<IBpmNodeDefine> getEndEvents(String defId);

	/**
	 * 清除定义的缓存，下次读取时重新解析。
	 */
	void cleanCache(String defId);
}
