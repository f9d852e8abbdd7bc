/*
 * Query side for process instances. Each method runs a named MyBatis statement in the BpmInstPo
 * namespace, picked by the list that is wanted: a user's requests, drafts, completed or handled
 * instances, history records, or lookups by business key. Most lookups come in pairs: a find that
 * returns every match, and a query that takes a Page or QueryFilter for paging. QueryFilter
 * variants add the user id and group list to the caller's filter before running, so a filter
 * passed in should not be reused for an unrelated query.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class BpmInstQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstPo> implements BpmInstQueryDao {

	@Override
	public String getNamespace() {
		return BpmInstPo.class.getName();
	}

	@Override
	public BpmInstPo getHistoryById(String id) {
		return getByKey("getHistory", id);
	}

	@Override
	public BpmInstPo getByInstId(String instId) {
		return getByKey("getByBpmnInstId", instId);
	}

	@Override
	public List<BpmInstPo> findByUserId(String userId) {
		return findByKey("getByUserId", userId);
	}
	
	@Override
	public List<BpmInstPo> queryByUserId(String userId, Page page) {
		// Same statement as findByUserId; the Page limits the rows returned.
		return findByKey("getByUserId", userId, page);
	}

	@Override
	public List<BpmInstPo> findByUserIdGroupList(String userId, List<String> groupList) {
		// userId and groupList reach the statement together in one parameter map.
		Map<String,Object> params = b().a("userId", userId).a("groupList", groupList).p();
		return findByKey("getByUserIdGroupList", params);
	}
	
	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, Page page) {
		Map<String,Object> params = b().a("userId", userId).a("groupList", groupList).p();
		return findByKey("getByUserIdGroupList", params, page);
	}

	@Override
	public List<BpmInstPo> findByAttendUserId(String userId) {
		return findByKey("getByAttendUserId", userId);
	}

	@Override
	public List<BpmInstPo> queryByAttendUserId(String userId, Page page) {
		return findByKey("getByAttendUserId", userId, page);
	}

	@Override
	public List<String> findInstIdsByIds(List<String> ids) {
		// Returns strings, one per matched row, not instance objects.
		return sqlSessionTemplate().selectList("getBpmnInstListByIds", ids);
	}

	@Override
	public List<BpmInstPo> findByBpmnDefKey(String bpmnDefKey) {
		return findByKey("getListByBpmnDefKey", bpmnDefKey);
	}
	
	@Override
	public List<BpmInstPo> queryByAttendUserId(String userId, QueryFilter queryFilter) {
		// userId is added as an equality condition next to whatever conditions the caller's filter
		// already holds, so the statement applies all of them.
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		return queryByQueryFilter("getByAttendUserId", queryFilter);
	}
	
	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String userId, List<String> groupList, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		// The whole group list is added as one EQUAL condition. How it is matched is left to the
		// getByUserIdGroupList statement.
		queryFilter.addFilterWithRealValue("groupList", groupList, groupList, QueryOP.EQUAL);
		return queryByQueryFilter("getByUserIdGroupList", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryByUserId(String userId, QueryFilter queryFilter) {
		queryFilter.addFilterWithRealValue("userId", userId, userId, QueryOP.EQUAL);
		return queryByQueryFilter("getByUserId", queryFilter);
	}
	
	@Override
	public List<BpmInstPo> queryRequest(String userId, QueryFilter queryFilter) {
		// Here userId goes in as a plain parameter rather than as a filter condition, unlike the
		// user-id and attend queries above.
		queryFilter.addParamsFilter("userId", userId);
		return queryByQueryFilter("getMyRequest", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryCompleted(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return queryByQueryFilter("getMyCompleted", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryDrafts(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return queryByQueryFilter("getMyDrafts", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryHandled(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return queryByQueryFilter("getHandled", queryFilter);
	}

	@Override
	public List<BpmInstPo> findCompleted(String userId) {
		// Same getCompleted statement as the paged map-based queryCompleted below, here given a
		// bare user id.
		return findByKey("getCompleted", userId);
	}

	@Override
	public List<BpmInstPo> findByDefKeyFormal(String defKey, String formal) {
		return findByKey("getByDefKeyFormal", b().a("defKey", defKey).a("formal", formal).p());
	}

	@Override
	public List<BpmInstPo> findByParentId(String parentInstId) {
		return findByKey("getByParentId", parentInstId);
	}
	@Override
	public List<BpmInstPo> findByDefId(String defId) {
		return findByKey("getListByDefId", defId);
	}

	@Override
	public List<BpmInstPo> queryHandled(Map<String, String> model, Page page) {
		// The map-based variants pass the model map to the statement as parameters, together with
		// the Page. Handled and request lists use the getAll statements here, not the per-user
		// statements used by the QueryFilter variants.
		return findByKey("getAllHandled", model, page);
	}

	@Override
	public List<BpmInstPo> queryCompleted(Map<String, String> model, Page page) {
		return findByKey("getCompleted", model, page);
	}

	@Override
	public List<BpmInstPo> queryRequest(Map<String, String> model, Page page) {
		return findByKey("getAllMyRequest", model, page);
	}

	@Override
	public List<BpmInstPo> queryDrafts(Map<String, String> model, Page page) {
		return findByKey("getMyDrafts", model, page);
	}

	@Override
	public BpmInstPo getHistoryByInstId(String instId) {
		return getByKey("getHistoryByBpmnInstId",instId);
	}

	@Override
	public BpmInstPo getInfoByBizKey(String bizKey) {
		return getByKey("getInfoByBizKey",bizKey);
	}

	@Override
	public BpmInstPo getHistoryByBizKey(String bizKey) {
		return getByKey("getHistoryByBizKey",bizKey);
	}

	@Override
	public List<BpmInstPo> queryEndHandled(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return queryByQueryFilter("getEndHandled", queryFilter);
	}

	@Override
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter) {
		// Returns statistics rows rather than instances, through findListByQueryFilter instead of
		// queryByQueryFilter.
		return findListByQueryFilter("runningStatistics", queryFilter);
	}
	@Override
	public IBpmProcInst getByDefKeyBizKey(String procDefKey, String bizKey) {
		// Returns a single match for a definition key plus business key. findByDefKeyBizKey runs
		// the same statement but returns every match.
		return  getByKey("getByDefKeyBizKey", b().a("defKey", procDefKey).a("bizKey", bizKey).p());
	}

	@Override
	public List<BpmInstPo> findByDefKeyBizKey(String defKey, String bizKey) {
		return findByKey("getByDefKeyBizKey", b().a("defKey", defKey).a("bizKey", bizKey).p());
	}

	@Override
	public List<BpmInstPo> queryRevoke(String userId, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("userId", userId);
		return queryByQueryFilter("getRevoke", queryFilter);
	}

	@Override
	public List<BpmInstPo> queryAllHandled(QueryFilter queryFilter) {
		// No user id is added, so the rows are limited only by what the filter already holds.
		return queryByQueryFilter("getAllHandled", queryFilter);
	}

}
