package com.lc.ibps.bpmn.api.plugin.define;

/**
 * <pre>
 * 描述：任务动作处理器的定义，由TaskActionHandlerConfig按动作名提供，交给处理器执行
 * </pre>
 */
public interface ITaskActionHandlerDefine {

}
