/*
 * Declares persistence and query operations for BpmTaskPo records, keyed by String ids with
 * BpmTask as the domain type. User-scoped queries take a user number and a String-to-String
 * variables map, with Page or QueryFilter overloads and Integer counts. Other lookups go by
 * instance, node, parent task and definition ids. convertInfo takes a task list with readability
 * and authorization flags and a map of AuthorizeRightVo, and returns a task list.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

import java.util.List;
import java.util.Map;

public interface BpmTaskRepository extends IRepository<String, BpmTaskPo, BpmTask>{

	public BpmTaskPo getByRelateTask(String currentTaskId);

	/**
	 * findByUser, queryByUser, queryByUserCount and queryPendingStat all take the same
	 * currentUserNo and variables map. They differ in their paging input and in returning
	 * entities, a count or PandingStatVO rows.
	 */
	public List<BpmTaskPo> findByUser(String currentUserNo,Map<String, String> variables);
	
	public List<BpmTaskPo> queryByUser(String currentUserNo,Map<String, String> variables,Page page);
	
	public Integer queryByUserCount(String currentUserNo,Map<String, String> variables,QueryFilter queryFilter);
	
	public List<BpmTaskPo> queryByUser(String currentUserNo,Map<String, String> variables, QueryFilter queryFilter);

	public List<PandingStatVO> queryPendingStat(String currentUserNo,Map<String, String> variables, QueryFilter queryFilter);

	public List<BpmTaskPo> findByInstAndNode(String instId, String nodeId);

	public List<BpmTaskPo> findByInstUser(String instId, String currentUserNo);

	public List<BpmIdentity> findIdentitysByTask(String taskId);

	public boolean isCandidate(String currentUserNo, String taskId);

	/**
	 * Takes a list of BpmIdentity in addition to the instance id and user number; this is the same
	 * type that findIdentitysByTask returns for a task.
	 */
	public List<BpmTaskPo> findByInstUserGroup(String instId, String currentUserNo, List<BpmIdentity> bpmIdentityList);

	public List<BpmTaskPo> findChildsByTask(String taskId);

	public List<BpmTaskPo> query(QueryFilter queryFilter, String currentUserNo, boolean isManager);

	/**
	 * 
	 * @param taskList 流程任务集合
	 * @param readable 是否可读
	 * @param isAuthorize 是否授权管理
	 * @param authorizeRights 权限列表
	 * @return
	 */
	public List<BpmTaskPo> convertInfo(List<BpmTaskPo> taskList, Boolean readable, Boolean isAuthorize, Map<String, AuthorizeRightVo> authorizeRights);
	
	public List<BpmTaskPo> findReminderTask();
	
	public List<BpmTaskPo> findByInst(List<String> actInstIds);

	public BpmTaskPo getTaskId(String taskId);

	public List<BpmTaskPo> findByInstId(String instId);

	/**
	 * isLock and isLockByUserId report their result as a String rather than a boolean, and the
	 * second adds a userId to the task id.
	 */
	public String isLock(String taskId);

	public String isLockByUserId(String taskId, String userId);
	
	/**
	 * 根据父taskid获取所有的子任务
	 * @param parentTaskId
	 * @return
	 */
	public List<BpmTaskPo> findByParent(String parentTaskId);

	/**
	 * 获取流程定义Id下所有的任务
	 * @param defIds
	 * @return
	 * */
	public List<BpmTaskPo> findByDefId(List<String> defIds);
	
	/**
	 * 获取用户代办任务
	 * @param queryFilter
	 */
	public List<BpmTaskPo> queryByUser(QueryFilter queryFilter);
	
	/**
	 * 获取用户代办任务统计数量
	 * @param queryFilter
	 */
	public Integer queryByUserCount(QueryFilter queryFilter);

	/**
	 * 获取用户组任务
	 * @param queryFilter
	 */
	public List<BpmTaskPo> queryByGroup(QueryFilter queryFilter);
	
	/**
	 * 获取用户组任务统计数量
	 * @param queryFilter
	 */
	public Integer queryByGroupCount(QueryFilter queryFilter);
	
	/**
	 * 获取用户所转办的事项 
	 **/
	public List<BpmTaskPo> queryByShift(QueryFilter queryFilter);
	
	/**
	 * 获取用户所转办的事项总数
	 * @param queryFilter
	 */
	public Integer queryByShiftCount(QueryFilter queryFilter);
}
