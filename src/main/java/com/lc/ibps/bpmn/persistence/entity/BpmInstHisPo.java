/*
 * Adds nothing to BpmInstPo, so it inherits every field, accessor and the JSON toString.
 */
package com.lc.ibps.bpmn.persistence.entity;

/**
 * <pre>
 * 描述：流程实例历史（结束或删除的实例，字段与流程实例相同）
 * </pre>
 */
public class BpmInstHisPo extends BpmInstPo {

	private static final long serialVersionUID = 1L;

}
