/*
 * Carries the same authorization data in two forms: JSON text in rightsOwner and rightsDef, and
 * lists of maps in rightsOwnerList and rightsDefList. Nothing here keeps the two forms in step, so
 * a change to one form is not reflected in the other.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：流程授权
 * </pre>
 */
public class BpmAuthPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 授权对象（JSON） */
	private String rightsOwner;
	/** 授权的流程定义（JSON） */
	private String rightsDef;
	/** 授权对象列表（导入导出用） */
	private List<Map<String, Object>> rightsOwnerList;
	/** 授权的流程定义列表（导入导出用） */
	private List<Map<String, Object>> rightsDefList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRightsOwner() {
		return rightsOwner;
	}

	public void setRightsOwner(String rightsOwner) {
		this.rightsOwner = rightsOwner;
	}

	public String getRightsDef() {
		return rightsDef;
	}

	public void setRightsDef(String rightsDef) {
		this.rightsDef = rightsDef;
	}

	public List<Map<String, Object>> getRightsOwnerList() {
		return rightsOwnerList;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through this bean.
	 */
	public void setRightsOwnerList(List<Map<String, Object>> rightsOwnerList) {
		this.rightsOwnerList = rightsOwnerList;
	}

	public List<Map<String, Object>> getRightsDefList() {
		return rightsDefList;
	}

	public void setRightsDefList(List<Map<String, Object>> rightsDefList) {
		this.rightsDefList = rightsDefList;
	}
}
