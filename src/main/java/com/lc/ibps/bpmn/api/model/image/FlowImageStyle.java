/*
 * Mutable pair of strings, a border colour and a status, that describes how one node is drawn.
 */
package com.lc.ibps.bpmn.api.model.image;

/**
 * <pre>
 * 描述：流程图上节点的样式（边框颜色与节点状态）
 * </pre>
 */
public class FlowImageStyle {

	private String borderColor;
	private String status;

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
