package com.lc.ibps.bpmn.api.model.define;

import java.util.List;

import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

/**
 * <pre>
 * 描述：解析后的流程定义：节点与扩展定义
 * </pre>
 *
 * @param <T> 扩展定义的类型
 */
public interface IBpmProcDefine<T extends IBpmProcExtendDefine> {

	/** 流程定义ID */
	String getProcDefineId();

	/** 流程定义KEY */
	String getProcDefineKey();

	List<IBpmNodeDefine> getBpmNodeDefineList();

	/** 扩展定义，内嵌子流程的定义没有扩展定义 */
	T getBpmProcExtendDefine();

	/** 内嵌子流程所在的流程定义，顶层流程为null */
	IBpmProcDefine<T> getParentBpmProcDefine();

}
