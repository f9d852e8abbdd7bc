/*
 * Read-side queries for process instances: by ID or instance ID, by user (started, attended, with
 * groups), by definition, by business key, and the request, completed, draft, handled and revoke
 * lists. Single lookups return one BpmInstPo, and most user lists come in unpaged, Page and
 * QueryFilter forms.
 */
package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.List;
import java.util.Map;

/**
 * <pre> 
 * 描述：流程实例 数据查询接口
 * </pre>
 */
public interface BpmInstQueryDao extends IQueryDao<String, BpmInstPo> {

	/**
	 * History counterpart of the inherited lookup by ID.
	 */
	BpmInstPo getHistoryById(String id);

	BpmInstPo getByInstId(String instId);

	List<BpmInstPo> findByUserId(String userId);

	/**
	 * Page form of findByUserId; the overload below takes its conditions from a QueryFilter
	 * instead.
	 */
	List<BpmInstPo> queryByUserId(String userId, Page page);

	List<BpmInstPo> queryByUserId(String userId, QueryFilter queryFilter);

	/**
	 * Takes the user's group IDs alongside the user ID.
	 */
	List<BpmInstPo> findByUserIdGroupList(String userId, List<String> groupList);

	List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, Page page);

	List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, QueryFilter queryFilter);

	List<BpmInstPo> findByAttendUserId(String userId);

	List<BpmInstPo> queryByAttendUserId(String userId, Page page);

	List<BpmInstPo> queryByAttendUserId(String userId, QueryFilter queryFilter);

	/**
	 * Maps record IDs to their instance IDs, returning strings rather than entities.
	 */
	List<String> findInstIdsByIds(List<String> ids);

	List<BpmInstPo> findByBpmnDefKey(String bpmnDefKey);

	List<BpmInstPo> queryRequest(String userId, QueryFilter queryFilter);

	/**
	 * Map-based variant: conditions arrive as string pairs in model together with a Page, instead
	 * of a userId and QueryFilter; the same pairing repeats for completed, drafts and handled.
	 */
	List<BpmInstPo> queryRequest(Map<String, String> model, Page page);

	List<BpmInstPo> queryCompleted(String userId, QueryFilter queryFilter);

	List<BpmInstPo> queryCompleted(Map<String, String> model, Page page);

	List<BpmInstPo> queryDrafts(String userId, QueryFilter queryFilter);

	List<BpmInstPo> queryDrafts(Map<String, String> model, Page page);

	List<BpmInstPo> queryHandled(String userId, QueryFilter queryFilter);

	List<BpmInstPo> queryHandled(Map<String, String> model, Page page);

	List<BpmInstPo> findCompleted(String userId);

	List<BpmInstPo> findByDefKeyFormal(String defKey, String formal);

	List<BpmInstPo> findByParentId(String parentInstId);

	List<BpmInstPo> findByDefId(String defId);

	BpmInstPo getHistoryByInstId(String instId);

	BpmInstPo getInfoByBizKey(String bizKey);

	BpmInstPo getHistoryByBizKey(String bizKey);

	List<BpmInstPo> queryEndHandled(String userId, QueryFilter queryFilter);

	List<RunningStatVO> queryRunningStat(QueryFilter queryFilter);

	/**
	 * Returns the IBpmProcInst interface type, unlike the other single lookups, and one record for
	 * the key pair; findByDefKeyBizKey returns every match.
	 */
	IBpmProcInst getByDefKeyBizKey(String procDefKey, String bizKey);

	List<BpmInstPo> findByDefKeyBizKey(String defKey, String bizKey);

	List<BpmInstPo> queryRevoke(String userId, QueryFilter queryFilter);

	/**
	 * Takes no user ID, so any restriction to a user can only come from the filter.
	 */
	List<BpmInstPo> queryAllHandled(QueryFilter queryFilter);
}
