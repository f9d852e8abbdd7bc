/*
 * Serializable bean for a form bound to a process or node. It pairs the PC form (value, name,
 * version) with a separate mobile form, and adds edit and mobile URLs, template ID and name, and
 * an edit-rights string. It only stores values: no getter validates, defaults or converts
 * anything.
 */
package com.lc.ibps.bpmn.model.define;

import java.io.Serializable;

import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IForm;

/**
 * <pre>
 * 描述：流程或节点绑定的表单
 * </pre>
 */
public class BpmForm implements IForm, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The form category is null until set.
	 */
	private FormCategory type;
	private String formValue;
	private String name;
	/**
	 * Versions are boxed Integers, so an unset version is null rather than 0, and unboxing it
	 * throws NullPointerException.
	 */
	private Integer version;
	/**
	 * The mobile fields are independent of the PC fields; setting one side never fills the other.
	 */
	private String mobileValue;
	private String mobileName;
	private Integer mobileVersion;
	private String editUrl;
	private String mobileUrl;
	private String templateId;
	private String templateName;
	/**
	 * Edit rights are kept as an opaque string that this class does not parse.
	 */
	private String editFormRights;

	@Override
	public FormCategory getType() {
		return type;
	}

	public void setType(FormCategory type) {
		this.type = type;
	}

	@Override
	public String getFormValue() {
		return formValue;
	}

	public void setFormValue(String formValue) {
		this.formValue = formValue;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	@Override
	public String getMobileValue() {
		return mobileValue;
	}

	public void setMobileValue(String mobileValue) {
		this.mobileValue = mobileValue;
	}

	@Override
	public String getMobileName() {
		return mobileName;
	}

	public void setMobileName(String mobileName) {
		this.mobileName = mobileName;
	}

	@Override
	public Integer getMobileVersion() {
		return mobileVersion;
	}

	public void setMobileVersion(Integer mobileVersion) {
		this.mobileVersion = mobileVersion;
	}

	@Override
	public String getEditUrl() {
		return editUrl;
	}

	public void setEditUrl(String editUrl) {
		this.editUrl = editUrl;
	}

	@Override
	public String getMobileUrl() {
		return mobileUrl;
	}

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	@Override
	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	@Override
	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	@Override
	public String getEditFormRights() {
		return editFormRights;
	}

	public void setEditFormRights(String editFormRights) {
		this.editFormRights = editFormRights;
	}

}
