/*
 * Describes one version of a process definition: its key, status, version and main-version flags,
 * engine deployment IDs, business-object binding, and links to a parent or source definition. The
 * two XML texts live in a nested BpmDefineXmlPo. The XML getters read through that holder and
 * return null when it is absent, while the XML setters create it on first use, stamped with the
 * current defId. getId and setId alias defId, clone gives the copy its own XML holder, and
 * toString renders the bean as JSON.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 描述：流程定义
 * </pre>
 */
public class BpmDefinePo implements Serializable, IBpmDefine, Cloneable {

	private static final long serialVersionUID = 1L;

	/** 流程定义ID（主键） */
	private String defId;
	private String defKey;
	private String name;
	/** 分类ID */
	private String typeId;
	/** 描述 */
	private String desc;
	/** 状态：draft、deploy、forbidden、forbidden_instance、suspend */
	private String status;
	/** 测试状态：test、run */
	private String testStatus;
	private Integer version;
	/** 是否主版本：Y、N */
	private String isMain;
	/** 主版本的定义ID */
	private String mainDefId;
	/** 引擎流程定义ID */
	private String bpmnDefId;
	/** 引擎部署ID */
	private String bpmnDeployId;
	/** 业务对象编码 */
	private String boCode;
	/** 业务对象版本 */
	private Integer boVersion;
	/** 外部子流程所属的父流程定义ID */
	private String parentDefId;
	/** 外部子流程所在的父流程节点 */
	private String parentNodeId;
	/** 复制来源的定义ID */
	private String srcDefId;
	private String createBy;
	private Date createTime;
	private String updateBy;
	private Date updateTime;
	/** 合并前的BPMN XML（不入库） */
	private String primaryBpmnXml;
	/** 定义XML：设计器XML与引擎BPMN XML（存于定义XML表） */
	private BpmDefineXmlPo bpmDefineXmlPo;
	/** 授权（导入导出用） */
	private List<BpmAuthPo> auths;
	/** 催办（导入导出用） */
	private List<BpmTaskReminderPo> reminders;
	/** 触发流程（导入导出用） */
	private List<BpmTrigerFlowPo> trigerFlows;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getDefKey() {
		return defKey;
	}

	public void setDefKey(String defKey) {
		this.defKey = defKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTestStatus() {
		return testStatus;
	}

	public void setTestStatus(String testStatus) {
		this.testStatus = testStatus;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public String getMainDefId() {
		return mainDefId;
	}

	public void setMainDefId(String mainDefId) {
		this.mainDefId = mainDefId;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnDeployId() {
		return bpmnDeployId;
	}

	public void setBpmnDeployId(String bpmnDeployId) {
		this.bpmnDeployId = bpmnDeployId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public Integer getBoVersion() {
		return boVersion;
	}

	public void setBoVersion(Integer boVersion) {
		this.boVersion = boVersion;
	}

	public String getParentDefId() {
		return parentDefId;
	}

	public void setParentDefId(String parentDefId) {
		this.parentDefId = parentDefId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getSrcDefId() {
		return srcDefId;
	}

	public void setSrcDefId(String srcDefId) {
		this.srcDefId = srcDefId;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Reads through the holder without creating it, so a bean that never had XML set returns null
	 * instead of gaining an empty holder.
	 */
	public String getDefXml() {
		return bpmDefineXmlPo == null ? null : bpmDefineXmlPo.getDefXml();
	}

	/**
	 * Creates the holder on demand through xmlPo, so setting XML on a fresh bean works without
	 * calling setBpmDefineXmlPo first.
	 */
	public void setDefXml(String defXml) {
		xmlPo().setDefXml(defXml);
	}

	public String getBpmnXml() {
		return bpmDefineXmlPo == null ? null : bpmDefineXmlPo.getBpmnXml();
	}

	public void setBpmnXml(String bpmnXml) {
		xmlPo().setBpmnXml(bpmnXml);
	}

	/** 定义XML，没有时新建 */
	private BpmDefineXmlPo xmlPo() {
		if (bpmDefineXmlPo == null) {
			bpmDefineXmlPo = new BpmDefineXmlPo();
			// The holder copies defId as it is at this moment, and later calls to setDefId or
			// setId do not update it. For example, calling setBpmnXml(x) while defId is null and
			// then setId("d1") leaves the holder's id null.
			bpmDefineXmlPo.setId(defId);
		}
		return bpmDefineXmlPo;
	}

	public String getPrimaryBpmnXml() {
		return primaryBpmnXml;
	}

	public void setPrimaryBpmnXml(String primaryBpmnXml) {
		this.primaryBpmnXml = primaryBpmnXml;
	}

	public BpmDefineXmlPo getBpmDefineXmlPo() {
		return bpmDefineXmlPo;
	}

	/**
	 * Replaces the holder outright, so XML set earlier through setDefXml or setBpmnXml is dropped,
	 * and passing null makes both XML getters return null again.
	 */
	public void setBpmDefineXmlPo(BpmDefineXmlPo bpmDefineXmlPo) {
		this.bpmDefineXmlPo = bpmDefineXmlPo;
	}

	public List<BpmAuthPo> getAuths() {
		return auths;
	}

	public void setAuths(List<BpmAuthPo> auths) {
		this.auths = auths;
	}

	public List<BpmTaskReminderPo> getReminders() {
		return reminders;
	}

	public void setReminders(List<BpmTaskReminderPo> reminders) {
		this.reminders = reminders;
	}

	public List<BpmTrigerFlowPo> getTrigerFlows() {
		return trigerFlows;
	}

	public void setTrigerFlows(List<BpmTrigerFlowPo> trigerFlows) {
		this.trigerFlows = trigerFlows;
	}

	/** 主键即流程定义ID */
	public String getId() {
		return defId;
	}

	/**
	 * Writes the same field as setDefId, so whichever of the two is called last wins.
	 */
	public void setId(String id) {
		this.defId = id;
	}

	@Override
	public BpmDefinePo clone() throws CloneNotSupportedException {
		// Object.clone copies every field by reference, so without the next step the copy and the
		// original would share one BpmDefineXmlPo, and an XML change on either would show in both.
		BpmDefinePo copy = (BpmDefinePo) super.clone();
		// 副本有自己的定义XML
		if (bpmDefineXmlPo != null) {
			BpmDefineXmlPo xml = new BpmDefineXmlPo();
			xml.setId(bpmDefineXmlPo.getId());
			xml.setDefXml(bpmDefineXmlPo.getDefXml());
			xml.setBpmnXml(bpmDefineXmlPo.getBpmnXml());
			copy.bpmDefineXmlPo = xml;
		}
		// Only the XML holder is made fresh. The auths, reminders and trigerFlows lists and the
		// Date fields are still shared, so adding to a list on the copy also changes the original.
		return copy;
	}

	/**
	 * 记录的JSON（查询服务的结果以此为文本）
	 */
	@Override
	public String toString() {
		// Serializes anew on every call; nothing is cached.
		return JacksonUtil.toJsonString(this);
	}
}
