/*
 * Serves archived approval opinions. It plugs BpmApprove and its record into AbstractRepository,
 * and overrides get and query to use the archive statements getHis and queryHis. The finders call
 * BpmApproveQueryDao with named statements and parameter maps built by b(). The ordered variant
 * checks the caller's sort text against a pattern before passing it on as orderBySql.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：已归档的流程审批意见（BPM_APPROVE_HIS） 仓库实现类；读取都走归档表。
 * </pre>
 */
@Repository
public class BpmApproveHisRepositoryImpl extends AbstractRepository<String, BpmApprovePo, BpmApprove> implements BpmApproveHisRepository {
	/** 排序写法：列名，后面可跟 asc 或 desc */
	private static final Pattern ORDER = Pattern.compile("[A-Za-z0-9_]+(\\s+(?i:asc|desc))?");

	/**
	 * Also returned by getQueryDao, so reads made by the base class go through this same DAO.
	 */
	@Resource
	private BpmApproveQueryDao bpmApproveQueryDao;

	@Override
	protected Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	public BpmApprove newInstance() {
		BpmApprove bpmApprove = new BpmApprove();
		bpmApprove.setData(new BpmApprovePo());
		return bpmApprove;
	}

	@Override
	public BpmApprove newInstance(BpmApprovePo po) {
		BpmApprove bpmApprove = new BpmApprove();
		bpmApprove.setData(po);
		return bpmApprove;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getQueryDao() {
		return bpmApproveQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public BpmApprovePo get(String id) {
		// Uses the getHis statement, so a lookup by ID reads an archived opinion instead of going
		// through the base class's default lookup.
		return getByKey("getHis", id);
	}

	@Override
	public List<BpmApprovePo> query(QueryFilter queryFilter) {
		// Runs the filter against the queryHis statement instead of the base class's default
		// query.
		return bpmApproveQueryDao.queryByQueryFilter("queryHis", queryFilter);
	}

	@Override
	public List<BpmApprovePo> queryHistorys(String instId) {
		// Uses the statement's own ordering; the two-argument overload reuses this statement and
		// adds orderBySql.
		return bpmApproveQueryDao.findByKey("queryHistorys", b().a("instId", instId).p());
	}

	/**
	 * 实例的归档意见，按 orderBy 排序（如 "create_time_ desc"：一个列名，可跟 asc/desc）；orderBy 为空时按时间先后。
	 */
	@Override
	public List<BpmApprovePo> queryHistorys(String instId, String orderBy) {
		// A blank or null orderBy falls back to the default ordering.
		if (StringUtil.isBlank(orderBy)) {
			return queryHistorys(instId);
		}
		String order = orderBy.trim();
		// Only one column name, optionally followed by asc or desc, passes: "create_time_ desc"
		// matches, while "a,b" or "a desc;" throws IllegalArgumentException.
		if (!ORDER.matcher(order).matches()) {
			throw new IllegalArgumentException("not an order: " + orderBy);
		}
		// Upper-cased with the root locale, so "create_time_ desc" becomes "CREATE_TIME_ DESC"
		// whatever the default locale is.
		return bpmApproveQueryDao.findByKey("queryHistorys",
				b().a("instId", instId).a("orderBySql", order.toUpperCase(Locale.ROOT)).p());
	}

	/**
	 * 实例某节点的归档意见；isMineDone 为真时只取已办理的。
	 */
	@Override
	public List<BpmApprovePo> findHisByInstNodeId(String instId, String nodeId, boolean isMineDone) {
		// Passes isMineDone as handled, and the key of NodeStatus.PENDING as waitStatus, for the
		// statement's filter on handled entries.
		return bpmApproveQueryDao.findByKey("findHisByInstNodeId", b().a("instId", instId).a("nodeId", nodeId)
				.a("handled", isMineDone).a("waitStatus", NodeStatus.PENDING.getKey()).p());
	}

	/**
	 * 父实例 pInstId 下流程定义 pDefKey 的子流程实例的归档意见。
	 */
	@Override
	public List<BpmApprovePo> findHisByPinstDefId(String pInstId, String pDefKey) {
		// Filters by the parent instance ID and the child definition key, not by a definition ID.
		return bpmApproveQueryDao.findByKey("findHisByPinstDefId", b().a("pInstId", pInstId).a("pDefKey", pDefKey).p());
	}

	@Override
	public List<BpmApprovePo> findAllHis() {
		// Takes no parameters, so the result is not narrowed by instance or node.
		return bpmApproveQueryDao.findByKey("findAllHis");
	}
}
