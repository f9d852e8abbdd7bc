/*
 * Read-side access to process definitions: single lookups by key, own ID, engine definition ID or
 * deployment ID, and lists by key, creator, attribute map, business object codes or parent call
 * activity. The needXml flag on the key and ID lookups decides whether the definition XML is
 * loaded too.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import java.util.List;
import java.util.Map;

/**
 * <pre> 
 * 描述：流程定义 数据查询接口；get 带回定义的XML
 * </pre>
 */
public interface BpmDefineQueryDao extends IQueryDao<String, BpmDefinePo> {

	/**
	 * 流程KEY的主版本；needXml 为真时带回XML
	 */
	BpmDefinePo getByDefKey(String defKey, boolean needXml);

	/**
	 * 按流程定义ID；needXml 为真时带回XML
	 */
	BpmDefinePo getByDefId(String defId, boolean needXml);

	/**
	 * 流程KEY发布新版本时的版本号（已有最大版本号加一）
	 */
	Integer getMaxVersion(String defKey);

	/**
	 * Looks up by the bpmnDefId value rather than by the definition's own ID.
	 */
	BpmDefinePo getByBpmnDefId(String bpmnDefId);

	/**
	 * 流程KEY的全部版本，新版本在前
	 */
	List<BpmDefinePo> findByDefKey(String defKey);

	/**
	 * All definitions created by the given user.
	 */
	List<BpmDefinePo> findByCreatorId(String creatorId);

	/**
	 * 流程KEY的历史（非主）版本
	 */
	List<BpmDefinePo> findHisByDefKey(String defKey);

	/**
	 * Looks up by deployment ID and returns a single definition.
	 */
	BpmDefinePo getByBpmnDeployId(String deployId);

	/**
	 * 按 map 中给出的属性（defKey、typeId、status、testStatus、isMain、boCode）查询各版本
	 */
	List<BpmDefinePo> findByMap(Map<String, Object> map);

	/**
	 * 按 map 中给出的属性（defKey、name 包含、typeId、status）查询主版本
	 */
	List<BpmDefinePo> queryDef(Map<String, Object> map);

	/**
	 * 绑定这些业务对象的主版本流程定义
	 */
	List<BpmDefinePo> findByBoCodes(String... boCodes);

	/**
	 * 父流程节点的外部子流程定义（srcDefId 为空时不作条件）
	 */
	BpmDefinePo getCallActivity(String parentDefId, String parentNodeId, String srcDefId);

	/**
	 * 父流程的全部外部子流程定义
	 */
	List<BpmDefinePo> findCallActivity(String defId);
}
