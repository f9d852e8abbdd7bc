/*
 * Reads and writes running process instances and answers the instance queries behind the user's
 * request, draft, handled and revoke lists. Most methods pass their arguments straight to
 * BpmInstQueryDao, and the counting methods copy the filter's parameters and add the user id. The
 * tree methods walk parent links: children go down through findByParentId, and the top instance is
 * found upward through getBpmInstById, which falls back to the history record. getSubject fills a
 * definition's subject rule from the start command. Several methods add parameters to the
 * QueryFilter they are given, so a caller that reuses a filter carries those additions into its
 * next query.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程实例 仓库实现类
 * </pre>
 */
@Repository
public class BpmInstRepositoryImpl extends AbstractRepository<String, BpmInstPo, BpmInst> implements BpmInstRepository {
	/** 标题规则中的占位符，如 {发起人} */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

	/**
	 * DAO behind every query here, also returned by getQueryDao for the base class's get and
	 * query.
	 */
	@Resource
	private BpmInstQueryDao bpmInstQueryDao;

	@Override
	protected Class<BpmInstPo> getPoClass() {
		return BpmInstPo.class;
	}

	@Override
	public BpmInst newInstance() {
		BpmInst bpmInst = new BpmInst();
		bpmInst.setData(new BpmInstPo());
		return bpmInst;
	}

	@Override
	public BpmInst newInstance(BpmInstPo po) {
		BpmInst bpmInst = new BpmInst();
		bpmInst.setData(po);
		return bpmInst;
	}

	@Override
	protected IQueryDao<String, BpmInstPo> getQueryDao() {
		return bpmInstQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 按流程定义的标题规则生成实例标题。规则中的占位符：{流程标题}/{流程名称} 为流程定义名称，{发起人} 为发起人姓名，
	 * {发起时间}、{发起日期} 为当前时间、日期，{业务主键} 为业务主键，其他 {key} 取流程变量 key（没有时为空）。
	 * 没有规则时沿用实例原来的标题，再没有时为流程定义名称。
	 */
	@Override
	public String getSubject(IBpmProcDefine<IBpmProcExtendDefine> bpmDefine, ProcInstCmd procInstCmd, BpmInstPo oldData) {
		String rule = null;
		// Each step tolerates a missing definition, extension or attributes object, so any of them
		// being null just leaves the rule unset.
		IBpmProcExtendDefine extend = bpmDefine == null ? null : bpmDefine.getBpmProcExtendDefine();
		BpmDefineAttributes attributes = extend == null ? null : extend.getExtendAttributes();
		if (attributes != null) {
			rule = attributes.getSubjectRule();
		}
		if (StringUtil.isBlank(rule)) {
			// Without a rule, oldData must not be null. Its current subject is kept when not
			// blank, otherwise the definition name stands in.
			return StringUtil.isNotBlank(oldData.getSubject()) ? oldData.getSubject() : oldData.getProcDefName();
		}
		// One timestamp serves both the time and the date placeholders, so the two cannot disagree
		// across a second or midnight boundary.
		Date now = new Date();
		Map<String, Object> vars = procInstCmd.getVariables();
		StringBuffer subject = new StringBuffer();
		// PLACEHOLDER matches a brace pair with no braces inside, so in "{a{b}}" only "{b}" is
		// replaced, and a lone "{" stays as text.
		Matcher matcher = PLACEHOLDER.matcher(rule);
		while (matcher.find()) {
			// Trimming lets "{ 发起人 }" match the same as "{发起人}". Example: rule "{流程名称}-{amount}"
			// with definition name "Leave" and variable amount=3 gives "Leave-3"; without the
			// variable it gives "Leave-".
			String key = matcher.group(1).trim();
			String value;
			if ("流程标题".equals(key) || "流程名称".equals(key)) {
				value = oldData.getProcDefName();
			} else if ("发起人".equals(key)) {
				value = starterName(procInstCmd);
			} else if ("发起时间".equals(key)) {
				value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
			} else if ("发起日期".equals(key)) {
				value = new SimpleDateFormat("yyyy-MM-dd").format(now);
			} else if ("业务主键".equals(key)) {
				value = procInstCmd.getBusinessKey();
			} else {
				// Any other key reads the start command's variables through toString; a missing
				// map or key yields an empty replacement.
				Object var = vars == null ? null : vars.get(key);
				value = var == null ? null : var.toString();
			}
			// quoteReplacement keeps "$" and "\" in a value literal; unquoted, appendReplacement
			// would read them as group references and could throw.
			matcher.appendReplacement(subject, Matcher.quoteReplacement(value == null ? "" : value));
		}
		// Copies the text after the last placeholder, so a rule without placeholders comes back
		// unchanged.
		matcher.appendTail(subject);
		return subject.toString();
	}

	/**
	 * Starter's display name: the command's user name if set, else the name PartyUtil finds for
	 * the user id as an employee, else the raw id. It is null when there is no user id, which
	 * getSubject turns into an empty string.
	 */
	private String starterName(ProcInstCmd procInstCmd) {
		if (StringUtil.isNotBlank(procInstCmd.getCurUserName())) {
			return procInstCmd.getCurUserName();
		}
		String userId = procInstCmd.getCurUser();
		if (StringUtil.isBlank(userId)) {
			return null;
		}
		String name = PartyUtil.get(PartyType.EMPLOYEE.getValue(), userId);
		return name == null ? userId : name;
	}

	@Override
	public BpmInstPo getByInstId(String actInstId) {
		return bpmInstQueryDao.getByInstId(actInstId);
	}

	/**
	 * 运行中的实例，已结束的取历史记录。
	 */
	@Override
	public BpmInstPo getBpmInstById(String id) {
		// The running table is read first, and the history is queried only when no running row
		// exists, so a finished instance is still found by its id.
		BpmInstPo inst = get(id);
		return inst == null ? bpmInstQueryDao.getHistoryById(id) : inst;
	}

	@Override
	public BpmInstPo getHistoryById(String id) {
		return bpmInstQueryDao.getHistoryById(id);
	}

	@Override
	public BpmInstPo getHistoryByInstId(String instId) {
		return bpmInstQueryDao.getHistoryByInstId(instId);
	}

	@Override
	public List<BpmInstPo> findByUserId(String currentUserNo) {
		return bpmInstQueryDao.findByUserId(currentUserNo);
	}

	@Override
	public List<BpmInstPo> queryByUserId(String currentUserNo, Page page) {
		return bpmInstQueryDao.queryByUserId(currentUserNo, page);
	}

	@Override
	public List<BpmInstPo> queryByUserId(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryByUserId(currentUserNo, queryFilter);
	}

	@Override
	public List<BpmInstPo> findByUserIdGroupList(String currentUserNo, List<String> userGroupIds) {
		return bpmInstQueryDao.findByUserIdGroupList(currentUserNo, userGroupIds);
	}

	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String currentUserNo, List<String> userGroupIds, Page page) {
		return bpmInstQueryDao.queryByUserIdGroupList(currentUserNo, userGroupIds, page);
	}

	@Override
	public List<BpmInstPo> queryByUserIdGroupList(String currentUserNo, List<String> userGroupIds, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryByUserIdGroupList(currentUserNo, userGroupIds, queryFilter);
	}

	@Override
	public List<BpmInstPo> findByAttendUserId(String currentUserNo) {
		return bpmInstQueryDao.findByAttendUserId(currentUserNo);
	}

	@Override
	public List<BpmInstPo> queryByAttendUserId(String currentUserNo, Page page) {
		return bpmInstQueryDao.queryByAttendUserId(currentUserNo, page);
	}

	@Override
	public List<BpmInstPo> queryByAttendUserId(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryByAttendUserId(currentUserNo, queryFilter);
	}

	@Override
	public List<BpmInstPo> findByBpmnDefKey(String defKey) {
		return bpmInstQueryDao.findByBpmnDefKey(defKey);
	}

	@Override
	public List<BpmInstPo> queryRequest(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryRequest(currentUserNo, queryFilter);
	}

	@Override
	public Integer queryRequestCount(String currentUserNo, QueryFilter queryFilter) {
		// The count statements for requests, completed items, drafts and finished handled items
		// all receive the filter's parameters plus userId, built by userParams.
		return bpmInstQueryDao.countByKey("countMyRequest", userParams(currentUserNo, queryFilter));
	}

	@Override
	public Integer queryCompletedCount(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.countByKey("countMyCompleted", userParams(currentUserNo, queryFilter));
	}

	@Override
	public List<BpmInstPo> queryCompleted(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryCompleted(currentUserNo, queryFilter);
	}

	@Override
	public List<BpmInstPo> queryDrafts(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryDrafts(currentUserNo, queryFilter);
	}

	@Override
	public Integer queryDraftsCount(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.countByKey("countMyDrafts", userParams(currentUserNo, queryFilter));
	}

	@Override
	public List<BpmInstPo> queryHandled(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryHandled(currentUserNo, queryFilter);
	}

	/** 过滤器的参数加上用户ID，给计数语句用（不改动过滤器）。 */
	private Map<String, Object> userParams(String userId, QueryFilter queryFilter) {
		// Copies into a new map so the caller's filter is left unchanged; a "userId" already among
		// the filter parameters is overwritten by the given user.
		Map<String, Object> params = new HashMap<String, Object>(queryFilter.getParams());
		params.put("userId", userId);
		return params;
	}

	/**
	 * 子流程实例；isIncludeChild 时含各级子实例。
	 */
	@Override
	public List<BpmInstPo> findByParentId(String parentId, boolean isIncludeChild) {
		List<BpmInstPo> result = new ArrayList<BpmInstPo>();
		// A single seen set serves the whole walk, so an instance reachable twice, or a parent
		// loop, is added once and not descended into again.
		collectChildren(parentId, isIncludeChild, result, new HashSet<String>());
		return result;
	}

	private void collectChildren(String parentId, boolean isIncludeChild, List<BpmInstPo> result, Set<String> seen) {
		// Depth-first: each child is followed by its own descendants before its next sibling, and
		// the parent itself is not included. Example: A has children B and D, and B has C, so
		// findByParentId(A, true) returns [B, C, D] and findByParentId(A, false) returns [B, D].
		for (BpmInstPo child : bpmInstQueryDao.findByParentId(parentId)) {
			if (!seen.add(child.getId())) {
				continue;
			}
			result.add(child);
			if (isIncludeChild) {
				collectChildren(child.getId(), true, result, seen);
			}
		}
	}

	/**
	 * 实例树的ID：parentId 自身在前，随后是其子实例（isIncludeChild 时含各级子实例）。
	 */
	@Override
	public List<String> findIdsByParentId(String parentId, boolean isIncludeChild) {
		List<String> ids = new ArrayList<String>();
		// The root id is added without checking that it exists, so an unknown id still yields a
		// one-element list.
		ids.add(parentId);
		for (BpmInstPo child : findByParentId(parentId, isIncludeChild)) {
			ids.add(child.getId());
		}
		return ids;
	}

	/**
	 * 按过滤器查运行中的实例；checkPermission 时只取用户参与的（发起、办理过或待办的）。
	 */
	@Override
	public List<BpmInstPo> query(QueryFilter queryFilter, String userId, boolean checkPermission) {
		if (checkPermission) {
			// Modifies the caller's filter, and the attendUserId parameter stays on it after this
			// call.
			queryFilter.addParamsFilter("attendUserId", userId);
		}
		return query(queryFilter);
	}

	/**
	 * 运行中实例按流程定义的统计；不是管理员时只算用户自己发起的。
	 */
	@Override
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter, String currentUserNo, boolean isManager) {
		if (!isManager) {
			// The userId parameter is added to the caller's filter and remains there afterwards.
			queryFilter.addParamsFilter("userId", currentUserNo);
		}
		return bpmInstQueryDao.queryRunningStat(queryFilter);
	}

	/**
	 * 用户不能删除的引擎实例ID（以逗号分隔，都能删除时为空串）：用户只能删除自己发起的、符合过滤条件的实例。
	 */
	@Override
	public String cannotDelete(QueryFilter queryFilter, String currentUserNo, String... actInstIds) {
		StringJoiner joiner = new StringJoiner(",");
		// No ids means nothing is blocked: the empty joiner yields an empty string.
		if (actInstIds == null || actInstIds.length == 0) {
			return joiner.toString();
		}
		List<String> ids = Arrays.asList(actInstIds);
		// Restricts the user's own-request query to the given engine ids and clears paging, so
		// every deletable id among them comes back in one call.
		queryFilter.addFilterWithRealValue("BPMN_INST_ID_", ids, ids, QueryOP.IN);
		queryFilter.setPage(null);
		Set<String> deletable = new HashSet<String>();
		for (BpmInstPo inst : queryRequest(currentUserNo, queryFilter)) {
			deletable.add(inst.getBpmnInstId());
		}
		// Walks the input in order, so the result keeps the caller's order and repeats a blocked
		// id given twice. Example: ids a, b and c, with the query returning a and c, give "b".
		for (String id : actInstIds) {
			if (!deletable.contains(id)) {
				joiner.add(id);
			}
		}
		return joiner.toString();
	}

	/**
	 * 顶级实例；id 可以是实例ID，也可以是引擎实例ID。
	 */
	@Override
	public IBpmProcInst getTopBpmProcInst(String actInstId) {
		// Tries the value as an instance id first, then as an engine instance id; if neither is
		// found the result is null.
		BpmInstPo inst = get(actInstId);
		if (inst == null) {
			inst = getByInstId(actInstId);
		}
		return inst == null ? null : getTopBpmProcInst(inst);
	}

	/**
	 * 沿父实例（运行中的或已结束的）向上，直到没有父实例。
	 */
	@Override
	public IBpmProcInst getTopBpmProcInst(IBpmProcInst bpmProcInst) {
		IBpmProcInst inst = bpmProcInst;
		Set<String> seen = new HashSet<String>();
		// seen.add fails when an id repeats, ending the climb on a parent loop at the instance met
		// twice. A missing parent also stops the climb, returning the highest instance found so
		// far.
		while (inst != null && !StringValidator.isZeroEmpty(inst.getParentInstId()) && seen.add(inst.getId())) {
			IBpmProcInst parent = getBpmInstById(inst.getParentInstId());
			if (parent == null) {
				break;
			}
			inst = parent;
		}
		return inst;
	}

	@Override
	public List<BpmInstPo> findByDefId(String defId) {
		return bpmInstQueryDao.findByDefId(defId);
	}

	@Override
	public List<BpmInstPo> findByDefId(List<String> defIds) {
		// Runs the same "getListByDefIds" statement key as the history repository, with the id
		// list under defIds.
		return bpmInstQueryDao.findByKey("getListByDefIds", b().a("defIds", defIds).p());
	}

	@Override
	public IBpmProcInst getHistoryByBizKey(String bizKey) {
		return bpmInstQueryDao.getHistoryByBizKey(bizKey);
	}

	@Override
	public IBpmProcInst getInfoByBizKey(String bizKey) {
		return bpmInstQueryDao.getInfoByBizKey(bizKey);
	}

	@Override
	public Integer queryEndHandledCount(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.countByKey("countEndHandled", userParams(currentUserNo, queryFilter));
	}

	@Override
	public List<BpmInstPo> queryEndHandled(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryEndHandled(currentUserNo, queryFilter);
	}

	@Override
	public IBpmProcInst getByDefKeyBizKey(String defKey, String bizKey) {
		return bpmInstQueryDao.getByDefKeyBizKey(defKey, bizKey);
	}

	/**
	 * 用户可撤回的实例，不含停在会签任务上的。
	 */
	@Override
	public List<BpmInstPo> queryRevoke(String currentUserNo, QueryFilter queryFilter) {
		return bpmInstQueryDao.queryRevoke(currentUserNo, queryFilter);
	}

	/**
	 * 用户可撤回的实例，含停在会签任务上的。
	 */
	@Override
	public List<BpmInstPo> queryRevokeIncludeSign(String currentUserNo, QueryFilter queryFilter) {
		// Adds userId to the caller's filter, which keeps it afterwards, then runs the
		// "getRevokeIncludeSign" statement with the filter.
		queryFilter.addParamsFilter("userId", currentUserNo);
		return bpmInstQueryDao.queryByQueryFilter("getRevokeIncludeSign", queryFilter);
	}

	@Override
	public Integer queryAllHandledCount(QueryFilter queryFilter) {
		// Uses the filter parameters as they are, with no user added, unlike the other counts.
		return bpmInstQueryDao.countByKey("countAllHandled", queryFilter.getParams());
	}

	@Override
	public List<BpmInstPo> queryAllHandled(QueryFilter queryFilter) {
		return bpmInstQueryDao.queryAllHandled(queryFilter);
	}

	@Override
	public List<String> findInstIdsByIds(List<String> insts) {
		return bpmInstQueryDao.findInstIdsByIds(insts);
	}

	/**
	 * 流程定义 defKey 下正式（Y）或测试（N）的运行中实例。
	 */
	@Override
	public List<BpmInstPo> findByDefKeyFormal(String defKey, String formal) {
		return bpmInstQueryDao.findByDefKeyFormal(defKey, formal);
	}
}
