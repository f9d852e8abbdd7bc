/*
 * Reads process tasks and answers pending-task (to-do) queries. Queries for a user go through
 * userParams: params merges the task conditions from variables and the filter, and baseParams adds
 * the user, the ids of the candidate groups the user belongs to, and the running-change status.
 * Group membership comes from findGroupIds and findGroupUsers, which ask the organisation service
 * to expand groups into users. queryPendingStat reuses that expansion to count tasks per user, and
 * the tree and lock helpers read single tasks through the base class's get.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程任务 仓库实现类。
 * 用户的待办：用户本人或其所在组（经组织服务得到）为候选人，或运行中的转办、代理交给了用户的任务；
 * 参数 variables 是附加的任务条件：procInstId、procDefKey、nodeId、subject（模糊）。
 * 只带 QueryFilter 的查询，用户取过滤器的参数 userId，没有时取当前用户。
 * </pre>
 */
@Repository
public class BpmTaskRepositoryImpl extends AbstractRepository<String, BpmTaskPo, BpmTask> implements BpmTaskRepository {
	@Resource
	private BpmTaskQueryDao bpmTaskQueryDao;
	/**
	 * Source of task assignments: the executors of one task and, for findGroupIds, every executor
	 * of a given party type.
	 */
	@Resource
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	/**
	 * Organisation service that expands a group id and type into member users; a failed call
	 * raises BaseException.
	 */
	@Resource
	private IPartyEntityService partyEntityService;

	@Override
	protected Class<BpmTaskPo> getPoClass() {
		return BpmTaskPo.class;
	}

	@Override
	public BpmTask newInstance() {
		BpmTask bpmTask = new BpmTask();
		bpmTask.setData(new BpmTaskPo());
		return bpmTask;
	}

	@Override
	public BpmTask newInstance(BpmTaskPo po) {
		BpmTask bpmTask = new BpmTask();
		bpmTask.setData(po);
		return bpmTask;
	}

	@Override
	protected IQueryDao<String, BpmTaskPo> getQueryDao() {
		return bpmTaskQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public BpmTaskPo getByRelateTask(String currentTaskId) {
		return bpmTaskQueryDao.getByRelateTask(currentTaskId);
	}

	@Override
	public List<BpmTaskPo> findByUser(String currentUserNo, Map<String, String> variables) {
		// Without a filter, the conditions come only from variables, and no page is applied.
		return bpmTaskQueryDao.findByKey("queryByUser", userParams(currentUserNo, variables, null));
	}

	@Override
	public List<BpmTaskPo> queryByUser(String currentUserNo, Map<String, String> variables, Page page) {
		return bpmTaskQueryDao.findByKey("queryByUser", userParams(currentUserNo, variables, null), page);
	}

	@Override
	public Integer queryByUserCount(String currentUserNo, Map<String, String> variables, QueryFilter queryFilter) {
		return bpmTaskQueryDao.countByKey("queryByUserCount", userParams(currentUserNo, variables, queryFilter));
	}

	@Override
	public List<BpmTaskPo> queryByUser(String currentUserNo, Map<String, String> variables, QueryFilter queryFilter) {
		// queryFilter must not be null here because its page is read; its parameters join the
		// conditions.
		return bpmTaskQueryDao.findByKey("queryByUser", userParams(currentUserNo, variables, queryFilter), queryFilter.getPage());
	}

	/**
	 * 各用户的待办数（组候选人按其成员计，每个任务对每人只计一次），多的在前；
	 * currentUserNo 不为空时只统计其发起的流程实例的任务。不分页。
	 */
	@Override
	public List<PandingStatVO> queryPendingStat(String currentUserNo, Map<String, String> variables, QueryFilter queryFilter) {
		Map<String, Object> params = params(variables, queryFilter);
		// params copies the variables and filter parameters; createBy is null for an empty user
		// and the user id otherwise.
		params.put("createBy", StringUtil.isEmpty(currentUserNo) ? null : currentUserNo);
		List<BpmTaskAssignPo> assigns = bpmTaskQueryDao.findPendingAssign(params);

		// Collects each non-employee executor once with its type, so all groups are expanded by a
		// single service call below.
		Map<String, String> groups = new LinkedHashMap<String, String>();
		for (BpmTaskAssignPo assign : assigns) {
			if (!isEmployee(assign.getType())) {
				groups.put(assign.getExecutor(), assign.getType());
			}
		}
		Map<String, Set<String>> groupUsers = findGroupUsers(groups);

		Map<String, Set<String>> userTasks = new LinkedHashMap<String, Set<String>>();
		for (BpmTaskAssignPo assign : assigns) {
			// Employees count as themselves and groups as their members. findGroupUsers returns an
			// entry for every group collected above, so the lookup is never null.
			Set<String> userIds = isEmployee(assign.getType()) ? Collections.singleton(assign.getExecutor())
					: groupUsers.get(assign.getExecutor());
			for (String userId : userIds) {
				Set<String> tasks = userTasks.get(userId);
				if (tasks == null) {
					tasks = new LinkedHashSet<String>();
					userTasks.put(userId, tasks);
				}
				// Task ids are kept in a set per user, so a task reached both directly and through
				// a group counts once. Example: T1 is assigned to u and to group G={u,v}, and T2
				// to v, so u counts 1 and v counts 2.
				tasks.add(assign.getTaskId());
			}
		}

		List<PandingStatVO> list = new ArrayList<PandingStatVO>();
		for (Map.Entry<String, Set<String>> entry : userTasks.entrySet()) {
			PandingStatVO stat = new PandingStatVO();
			stat.setEmployeeId(entry.getKey());
			stat.setCount(entry.getValue().size());
			list.add(stat);
		}
		// Sorted by descending count; List.sort is stable, so ties keep the order in which users
		// were first met, and the example gives v(2) before u(1).
		list.sort((x, y) -> y.getCount().compareTo(x.getCount()));
		return list;
	}

	@Override
	public List<BpmTaskPo> findByInstAndNode(String instId, String nodeId) {
		return bpmTaskQueryDao.findByKey("findByInstAndNode", b().a("instId", instId).a("nodeId", nodeId).p());
	}

	@Override
	public List<BpmTaskPo> findByInstUser(String instId, String currentUserNo) {
		// No filter or variables are used; procInstId is added after userParams to restrict the
		// user's to-do query to one instance.
		Map<String, Object> params = userParams(currentUserNo, null, null);
		params.put("procInstId", instId);
		return bpmTaskQueryDao.findByKey("queryByUser", params);
	}

	@Override
	public List<BpmIdentity> findIdentitysByTask(String taskId) {
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(taskId);
		List<String> ids = new ArrayList<String>();
		for (BpmTaskAssignPo assign : assigns) {
			ids.add(assign.getExecutor());
		}
		// Names are looked up in one batch for all executors; an id without a name gets a null
		// name.
		Map<String, String> names = PartyUtil.findNamesByIds(ids);

		List<BpmIdentity> list = new ArrayList<BpmIdentity>();
		for (BpmTaskAssignPo assign : assigns) {
			DefaultBpmIdentity identity = new DefaultBpmIdentity();
			identity.setId(assign.getExecutor());
			identity.setName(names.get(assign.getExecutor()));
			// Non-employee executors become party identities that keep their party type as the
			// group type.
			if (isEmployee(assign.getType())) {
				identity.setType(BpmIdentity.TYPE_EMPLOYEE);
			} else {
				identity.setType(BpmIdentity.TYPE_PARTY);
				identity.setGroupType(assign.getType());
			}
			list.add(identity);
		}
		return list;
	}

	@Override
	public boolean isCandidate(String currentUserNo, String taskId) {
		Map<String, Object> params = userParams(currentUserNo, null, null);
		params.put("taskId", taskId);
		// Uses the same count statement as the to-do list, narrowed by taskId; a null count is
		// treated as not a candidate.
		Integer count = bpmTaskQueryDao.countByKey("queryByUserCount", params);
		return count != null && count > 0;
	}

	/**
	 * 用户本人或所给身份中的组为候选人的流程实例任务
	 */
	@Override
	public List<BpmTaskPo> findByInstUserGroup(String instId, String currentUserNo, List<BpmIdentity> bpmIdentityList) {
		// Takes the group ids from the caller's identities instead of findGroupIds, so no service
		// call is made; a null or empty list leaves only the user.
		List<String> groupIds = new ArrayList<String>();
		if (BeanUtils.isNotEmpty(bpmIdentityList)) {
			for (BpmIdentity identity : bpmIdentityList) {
				if (!BpmIdentity.TYPE_EMPLOYEE.equals(identity.getType())) {
					groupIds.add(identity.getId());
				}
			}
		}
		Map<String, Object> params = baseParams(currentUserNo, groupIds);
		params.put("procInstId", instId);
		return bpmTaskQueryDao.findByKey("queryByUser", params);
	}

	/**
	 * 任务的所有下级任务（子任务及其子任务...）
	 */
	@Override
	public List<BpmTaskPo> findChildsByTask(String taskId) {
		List<BpmTaskPo> list = new ArrayList<BpmTaskPo>();
		Set<String> seen = new LinkedHashSet<String>();
		List<String> parents = new ArrayList<String>(Collections.singletonList(taskId));
		// Breadth-first by level, with seen dropping a task met again. Example: T has children A
		// and B, and A has C, so the result is [A, B, C], without T.
		while (!parents.isEmpty()) {
			List<String> next = new ArrayList<String>();
			for (String parentId : parents) {
				for (BpmTaskPo child : findByParent(parentId)) {
					if (seen.add(child.getId())) {
						list.add(child);
						next.add(child.getId());
					}
				}
			}
			parents = next;
		}
		return list;
	}

	/**
	 * 管理者取条件选中的所有任务，其他用户只取其待办
	 */
	@Override
	public List<BpmTaskPo> query(QueryFilter queryFilter, String currentUserNo, boolean isManager) {
		// A manager's filter runs unchanged; anyone else gets queryByUser with no variables and
		// the filter's conditions and page.
		if (isManager) {
			return query(queryFilter);
		}
		return queryByUser(currentUserNo, null, queryFilter);
	}

	/**
	 * 授权管理时，任务带上其流程定义（按 defKey）授予的权限；没有授权的任务可读时保留（不带权限），否则去掉。
	 * 不是授权管理时任务原样返回。
	 */
	@Override
	public List<BpmTaskPo> convertInfo(List<BpmTaskPo> taskList, Boolean readable, Boolean isAuthorize,
			Map<String, AuthorizeRightVo> authorizeRights) {
		List<BpmTaskPo> list = new ArrayList<BpmTaskPo>();
		// Null or empty input gives a new empty list.
		if (BeanUtils.isEmpty(taskList)) {
			return list;
		}
		for (BpmTaskPo task : taskList) {
			// A null isAuthorize counts as false, and every task passes through untouched.
			if (!Boolean.TRUE.equals(isAuthorize)) {
				list.add(task);
				continue;
			}
			AuthorizeRightVo right = authorizeRights == null ? null : authorizeRights.get(task.getProcDefKey());
			if (right != null) {
				// Writes the rights onto the task object itself, so the entries in the caller's
				// list change too.
				task.setAuthorizeRight(right.getRights());
				list.add(task);
			} else if (Boolean.TRUE.equals(readable)) {
				list.add(task);
			}
		}
		return list;
	}

	@Override
	public List<BpmTaskPo> findReminderTask() {
		return bpmTaskQueryDao.findByKey("findReminderTask", b().a("suspend", BpmTaskPo.SUSPEND).p());
	}

	@Override
	public List<BpmTaskPo> findByInst(List<String> actInstIds) {
		// An empty id list returns a new empty list without running the statement; findByDefId
		// below does the same.
		if (BeanUtils.isEmpty(actInstIds)) {
			return new ArrayList<BpmTaskPo>();
		}
		return bpmTaskQueryDao.findByKey("findByInst", b().a("instList", actInstIds).p());
	}

	/**
	 * 按任务ID或引擎任务ID取任务
	 */
	@Override
	public BpmTaskPo getTaskId(String taskId) {
		return bpmTaskQueryDao.getByKey("getTaskId", b().a("taskId", taskId).p());
	}

	@Override
	public List<BpmTaskPo> findByInstId(String instId) {
		return bpmTaskQueryDao.findByKey("findByInstId", b().a("instId", instId).p());
	}

	/**
	 * 任务锁定时返回锁定人，否则为null
	 */
	@Override
	public String isLock(String taskId) {
		BpmTaskPo task = get(taskId);
		// A missing task, or any lock state other than LOCK, counts as unlocked.
		if (task == null || !BpmTaskPo.LOCK.equals(task.getLockState())) {
			return null;
		}
		return task.getLockUser();
	}

	/**
	 * 任务被其他用户锁定时返回锁定人，否则为null
	 */
	@Override
	public String isLockByUserId(String taskId, String userId) {
		String lockUser = isLock(taskId);
		// Null when the task is unlocked or locked by userId itself; otherwise the other lock
		// holder.
		return lockUser == null || lockUser.equals(userId) ? null : lockUser;
	}

	@Override
	public List<BpmTaskPo> findByParent(String parentTaskId) {
		return bpmTaskQueryDao.findByKey("findByParent", b().a("parentId", parentTaskId).p());
	}

	@Override
	public List<BpmTaskPo> findByDefId(List<String> defIds) {
		if (BeanUtils.isEmpty(defIds)) {
			return new ArrayList<BpmTaskPo>();
		}
		return bpmTaskQueryDao.findByKey("findByDefId", b().a("defIds", defIds).p());
	}

	@Override
	public List<BpmTaskPo> queryByUser(QueryFilter queryFilter) {
		// filterUser picks the user, and userParams then writes that same user back as userId.
		return bpmTaskQueryDao.findByKey("queryByUser", userParams(filterUser(queryFilter), null, queryFilter), queryFilter.getPage());
	}

	@Override
	public Integer queryByUserCount(QueryFilter queryFilter) {
		return bpmTaskQueryDao.countByKey("queryByUserCount", userParams(filterUser(queryFilter), null, queryFilter));
	}

	/**
	 * 用户所在组为候选人的任务
	 */
	@Override
	public List<BpmTaskPo> queryByGroup(QueryFilter queryFilter) {
		return bpmTaskQueryDao.findByKey("queryByGroup", userParams(filterUser(queryFilter), null, queryFilter), queryFilter.getPage());
	}

	@Override
	public Integer queryByGroupCount(QueryFilter queryFilter) {
		return bpmTaskQueryDao.countByKey("queryByGroupCount", userParams(filterUser(queryFilter), null, queryFilter));
	}

	/**
	 * 用户转办、代理出去（运行中的变更）的任务
	 */
	@Override
	public List<BpmTaskPo> queryByShift(QueryFilter queryFilter) {
		Map<String, Object> params = baseParams(filterUser(queryFilter), Collections.<String>emptyList());
		// Unlike userParams, the filter parameters are merged after the base ones here, so a
		// filter value for changeStatus or delegatorVisible replaces the default; the group list
		// is empty.
		params.putAll(queryFilter.getParams());
		return bpmTaskQueryDao.findByKey("queryByShift", params, queryFilter.getPage());
	}

	@Override
	public Integer queryByShiftCount(QueryFilter queryFilter) {
		Map<String, Object> params = baseParams(filterUser(queryFilter), Collections.<String>emptyList());
		params.putAll(queryFilter.getParams());
		return bpmTaskQueryDao.countByKey("queryByShiftCount", params);
	}

	/**
	 * 过滤器参数 userId 指定的用户，没有时为当前用户
	 */
	private String filterUser(QueryFilter queryFilter) {
		Object userId = queryFilter.getParams().get("userId");
		// BeanUtils.isNotEmpty decides whether the filter's value is used; otherwise ContextUtil's
		// current user id is taken.
		return BeanUtils.isNotEmpty(userId) ? userId.toString() : ContextUtil.getCurrentUserId();
	}

	/**
	 * 查询用户待办的参数：任务条件（variables、过滤器），用户及其所在组
	 */
	private Map<String, Object> userParams(String userId, Map<String, String> variables, QueryFilter queryFilter) {
		// Base parameters are merged last, so the given user and the running change status replace
		// any userId or changeStatus from variables or the filter.
		Map<String, Object> params = params(variables, queryFilter);
		params.putAll(baseParams(userId, findGroupIds(userId)));
		return params;
	}

	private Map<String, Object> params(Map<String, String> variables, QueryFilter queryFilter) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (variables != null) {
			params.putAll(variables);
		}
		if (queryFilter != null) {
			params.putAll(queryFilter.getParams());
		}
		// changeStatus is set to the running status over any value from variables or the filter.
		params.put("changeStatus", BpmTaskChangePo.STATUS_RUNNING);
		return params;
	}

	private Map<String, Object> baseParams(String userId, List<String> groupIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("groupIds", groupIds);
		params.put("changeStatus", BpmTaskChangePo.STATUS_RUNNING);
		// Read from the property bpm.delegator.visible, false when it is not set.
		params.put("delegatorVisible", AppUtil.getProperty("bpm.delegator.visible", Boolean.class, false));
		return params;
	}

	/**
	 * 用户所在的、作为任务候选人的组：候选人中的组经组织服务转为成员，取含该用户的组
	 */
	private List<String> findGroupIds(String userId) {
		List<String> groupIds = new ArrayList<String>();
		// An empty user has no groups, and the organisation service is not called.
		if (StringUtil.isEmpty(userId)) {
			return groupIds;
		}
		Map<String, String> groups = new LinkedHashMap<String, String>();
		// Collects the executors of each non-employee party type with no page set; an id found
		// under several types keeps the last type.
		for (PartyType type : PartyType.values()) {
			if (PartyType.EMPLOYEE.equals(type)) {
				continue;
			}
			DefaultQueryFilter filter = new DefaultQueryFilter();
			filter.setPage(null);
			filter.addFilterWithRealValue("TYPE_", type.getValue(), type.getValue(), QueryOP.EQUAL);
			for (String groupId : bpmTaskAssignRepository.queryALLExecutor(filter)) {
				groups.put(groupId, type.getValue());
			}
		}
		// Every candidate group is expanded, and only the groups whose members include the user
		// are returned.
		for (Map.Entry<String, Set<String>> entry : findGroupUsers(groups).entrySet()) {
			if (entry.getValue().contains(userId)) {
				groupIds.add(entry.getKey());
			}
		}
		return groupIds;
	}

	/**
	 * 组ID → 成员用户ID（经组织服务）
	 *
	 * @param groups 组ID → 组类型
	 */
	private Map<String, Set<String>> findGroupUsers(Map<String, String> groups) {
		Map<String, Set<String>> groupUsers = new HashMap<String, Set<String>>();
		// No groups gives an empty map without calling the service.
		if (groups.isEmpty()) {
			return groupUsers;
		}
		PartyEntityTransVo trans = new PartyEntityTransVo();
		for (Map.Entry<String, String> group : groups.entrySet()) {
			// One translation entry per group, keyed by group id and carrying its type.
			PartyEntityTransVo.TransVo transVo = new PartyEntityTransVo.TransVo(group.getKey());
			transVo.getTransMap().put(group.getKey(), group.getValue());
			trans.getTrans().add(transVo);
		}
		APIResult<PartyEntityTransResultVo> result = partyEntityService.trans(trans);
		// A failed call aborts the whole query with the service's cause.
		if (result.isFailed()) {
			throw new BaseException(result.getCause());
		}
		// Every requested group gets an entry; a group absent from the result maps to an empty
		// set.
		for (String groupId : groups.keySet()) {
			Set<String> userIds = new LinkedHashSet<String>();
			PartyEntityTransResultVo.TransResultVo resultVo = result.getData().getTransResultVo(groupId);
			if (resultVo != null) {
				for (PartyEntityTransResultVo.TransExecuteObjectVo user : resultVo.getTransResultObjectVos()) {
					userIds.add(user.getId());
				}
			}
			groupUsers.put(groupId, userIds);
		}
		return groupUsers;
	}

	/**
	 * Compares with the employee party type's value; a null type is not an employee.
	 */
	private static boolean isEmployee(String type) {
		return PartyType.EMPLOYEE.getValue().equals(type);
	}
}
