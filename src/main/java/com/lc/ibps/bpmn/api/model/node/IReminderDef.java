package com.lc.ibps.bpmn.api.model.node;

/**
 * <pre>
 * 描述：节点的催办定义（标记接口，由催办记录实现）
 * </pre>
 */
public interface IReminderDef {
}
