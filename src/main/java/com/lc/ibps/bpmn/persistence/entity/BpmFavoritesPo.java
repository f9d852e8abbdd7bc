/*
 * Records that the user in createBy marked the definition in defId as a favorite, with sn giving
 * its position in that user's ordering.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：流程收藏
 * </pre>
 */
public class BpmFavoritesPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String defId;
	private String createBy;
	/** 排序号 */
	private Integer sn;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}
}
