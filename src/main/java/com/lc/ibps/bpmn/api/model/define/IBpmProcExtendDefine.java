package com.lc.ibps.bpmn.api.model.define;

/**
 * <pre>
 * 描述：流程定义的扩展定义
 * </pre>
 */
public interface IBpmProcExtendDefine {

	/** 流程的自定义属性 */
	BpmDefineAttributes getExtendAttributes();

}
