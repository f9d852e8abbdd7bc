/*
 * Declares persistence and query operations for BpmInstPo records, keyed by String ids with
 * BpmInst as the domain type. Most query methods take a current user number plus either a Page or
 * a QueryFilter, and several list queries have a matching Integer count method with the same
 * arguments. Other lookups go by instance id, definition id or key, business key or parent id, and
 * some return the IBpmProcInst API type instead of the entity.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.util.List;

public interface BpmInstRepository extends IRepository<String, BpmInstPo, BpmInst> {
	/**
	 * Builds a subject String from the process definition and the ProcInstCmd, with an existing
	 * BpmInstPo passed in beside them as oldData.
	 */
	public String getSubject(IBpmProcDefine<IBpmProcExtendDefine> bpmDefine, ProcInstCmd procInstCmd, BpmInstPo oldData);

	public BpmInstPo getByInstId(String actInstId);

	public BpmInstPo getBpmInstById(String id);

	public BpmInstPo getHistoryById(String id);
	
	public BpmInstPo getHistoryByInstId(String instId);

	public List<BpmInstPo> findByUserId(String currentUserNo);
	
	/**
	 * This set of overloads for one user (find, query with Page, query with QueryFilter) repeats
	 * below for user group lists and for attend users.
	 */
	public List<BpmInstPo> queryByUserId(final String currentUserNo, final Page page);
	
	public List<BpmInstPo> queryByUserId(final String currentUserNo, final QueryFilter queryFilter);

	public List<BpmInstPo> findByUserIdGroupList(final String currentUserNo, List<String> userGroupIds);

	public List<BpmInstPo> queryByUserIdGroupList(final String currentUserNo, List<String> userGroupIds, final Page page);

	public List<BpmInstPo> queryByUserIdGroupList(final String currentUserNo, List<String> userGroupIds, final QueryFilter queryFilter);

	public List<BpmInstPo> findByAttendUserId(String currentUserNo);
	
	public List<BpmInstPo> queryByAttendUserId(final String currentUserNo, final Page page);
	
	public List<BpmInstPo> queryByAttendUserId(final String currentUserNo, final QueryFilter queryFilter);
	
	public List<BpmInstPo> findByBpmnDefKey(String defKey);

	public List<BpmInstPo> queryRequest(String currentUserNo, QueryFilter queryFilter);
	
	public Integer queryRequestCount(String currentUserNo, QueryFilter queryFilter);

	public Integer queryCompletedCount(String currentUserNo, QueryFilter queryFilter);
	
	public List<BpmInstPo> queryCompleted(String currentUserNo, QueryFilter queryFilter);

	public List<BpmInstPo> queryDrafts(String currentUserNo, QueryFilter queryFilter);
	
	public Integer queryDraftsCount(String currentUserNo, QueryFilter queryFilter);
	
	public List<BpmInstPo> queryHandled(String currentUserNo, QueryFilter queryFilter);

	/**
	 * findIdsByParentId takes the same two arguments as findByParentId but returns String ids
	 * instead of entities.
	 */
	public List<BpmInstPo> findByParentId(String parentId, boolean isIncludeChild);

	public List<String> findIdsByParentId(String parentId, boolean isIncludeChild);

	public List<BpmInstPo> query(final QueryFilter queryFilter,final String userId, final boolean checkPermission);
	
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter, String currentUserNo, boolean isManager);
	
	/**
	 * Takes any number of actInstIds through varargs, so an array or a single id can be passed,
	 * and reports its result as a String rather than a boolean.
	 */
	public String cannotDelete(QueryFilter queryFilter, String currentUserNo, String... actInstIds);

	/**
	 * Has two overloads: one starts from an actInstId String, the other from an IBpmProcInst
	 * already in hand.
	 */
	public IBpmProcInst getTopBpmProcInst(String actInstId);

	public IBpmProcInst getTopBpmProcInst(IBpmProcInst bpmProcInst);
	
	public List<BpmInstPo> findByDefId(String defId);

	public IBpmProcInst getHistoryByBizKey(String bizKey);

	public IBpmProcInst getInfoByBizKey(String bizKey);

	public Integer queryEndHandledCount(String currentUserNo, QueryFilter queryFilter);

	public List<BpmInstPo> queryEndHandled(String currentUserNo, QueryFilter queryFilter);

	public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey);

	public List<BpmInstPo> queryRevoke(String currentUserNo, QueryFilter queryFilter);
	
	//查询所有可撤销数据
	public List<BpmInstPo> queryRevokeIncludeSign(String currentUserNo, QueryFilter queryFilter);

	/**
	 * Unlike the per-user counts above, queryAllHandledCount and queryAllHandled take only a
	 * QueryFilter, with no current user number.
	 */
	public Integer queryAllHandledCount(QueryFilter queryFilter);

	public List<BpmInstPo> queryAllHandled(QueryFilter queryFilter);

	public List<String> findInstIdsByIds(List<String> insts);

	public List<BpmInstPo> findByDefKeyFormal(String defKey,final String formal);

	public List<BpmInstPo> findByDefId(List<String> defIds);


}
