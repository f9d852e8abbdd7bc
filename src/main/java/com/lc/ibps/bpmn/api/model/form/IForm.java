/*
 * Read-only description of a bound form: category, desktop and mobile values, names and versions,
 * edit URLs, template, and rights JSON.
 */
package com.lc.ibps.bpmn.api.model.form;

/**
 * <pre>
 * 描述：流程或节点绑定的表单
 * </pre>
 */
public interface IForm {

	FormCategory getType();

	/** 表单值：在线表单为表单KEY，URL表单为地址 */
	String getFormValue();

	String getName();

	Integer getVersion();

	String getMobileValue();

	String getMobileName();

	Integer getMobileVersion();

	String getEditUrl();

	String getMobileUrl();

	String getTemplateId();

	String getTemplateName();

	/** 表单权限（JSON） */
	String getEditFormRights();

}
