/*
 * Declares the repository for process definitions. On top of the generic IRepository operations it
 * offers lookups by definition key, definition ID and engine definition ID, queries over versions
 * and over call-activity subprocesses, parsing of exported files and a query filtered by user.
 * Several lookups take needXml, which decides whether the XML is loaded with the record.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程定义 仓库接口；get(defId) 带回定义的XML（BpmDefineXmlPo：defXml、bpmnXml）
 * </pre>
 */
public interface BpmDefineRepository extends IRepository<String, BpmDefinePo, BpmDefine> {

	/**
	 * 流程KEY的主版本；needXml 为真时带回XML
	 */
	BpmDefinePo getByDefKey(String defKey, boolean needXml);

	/**
	 * 按流程定义ID，不带XML
	 */
	BpmDefinePo getByDefId(String defId);

	/**
	 * 按流程定义ID；needXml 为真时带回XML
	 */
	BpmDefinePo getByDefId(String defId, boolean needXml);

	/**
	 * 流程KEY的全部版本，新版本在前
	 */
	List<BpmDefinePo> findByDefKey(String defKey);

	/**
	 * 父流程的全部外部子流程定义
	 */
	List<BpmDefinePo> findCallActivity(String defId);

	/**
	 * 父流程节点的外部子流程定义（srcDefId 为空时不作条件）
	 */
	BpmDefinePo getCallActivity(String parentDefId, String parentNodeId, String srcDefId);

	/**
	 * 流程KEY发布新版本时的版本号（已有最大版本号加一）
	 */
	Integer getMaxVersion(String defKey);

	/**
	 * 解析导出的流程定义文件
	 */
	BpmDefinePo parse(String text, DataFormat format);

	/**
	 * Finds a definition by the engine-side definition ID; getDefIdByBpmnDefId returns only the
	 * matching definition ID.
	 */
	BpmDefinePo getByBpmnDefId(String bpmnDefId);

	/**
	 * 引擎流程定义ID对应的流程定义ID；没有时为 null
	 */
	String getDefIdByBpmnDefId(String bpmnDefId);

	/**
	 * 绑定这些业务对象的主版本流程定义
	 */
	List<BpmDefinePo> findByBoCodes(String... boCodes);

	/**
	 * 按过滤条件查询用户可见的流程定义：超级用户可见全部，其他用户可见授权给其本人或所有人的流程
	 */
	List<BpmDefinePo> query(QueryFilter queryFilter, String userId, boolean isSuper);
}
