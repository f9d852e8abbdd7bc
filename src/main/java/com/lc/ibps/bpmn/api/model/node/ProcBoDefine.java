/*
 * Mutable description of a business object bound to a process, whose save mode defaults to table.
 */
package com.lc.ibps.bpmn.api.model.node;

/**
 * <pre>
 * 描述：流程绑定的业务对象
 * </pre>
 */
public class ProcBoDefine {

	/** 保存方式：数据库表 */
	private static final String SAVE_TYPE_TABLE = "table";

	/** 业务对象编码 */
	private String key;
	private String name;
	private Integer version;
	/** 保存方式：table（表）或 instance（实例数据） */
	private String saveType = SAVE_TYPE_TABLE;
	/** 是否必须 */
	private boolean required;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/** 是否保存到数据库表 */
	public boolean isSaveTable() {
		// Putting the constant first means a null saveType gives false instead of throwing. The
		// match is case-sensitive, so "TABLE" gives false.
		return SAVE_TYPE_TABLE.equals(saveType);
	}

}
