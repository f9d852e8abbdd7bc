/*
 * Domain service for approval opinions, backed by DAOs looked up from the application context on
 * first use. archiveHistory, delByInstId and updStatusByWait each run one named statement keyed by
 * the instance id. Archiving and deleting are separate calls, so moving opinions to history takes
 * both.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveDao;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程审批意见 处理实现类
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmApprove extends AbstractDomain<String, BpmApprovePo> {

	private BpmApproveDao bpmApproveDao;
	private BpmApproveQueryDao bpmApproveQueryDao;

	@Override
	protected void init() {
	}

	private BpmApproveDao bpmApproveDao() {
		if (bpmApproveDao == null) {
			bpmApproveDao = AppUtil.getBean(BpmApproveDao.class);
		}
		return bpmApproveDao;
	}

	private BpmApproveQueryDao bpmApproveQueryDao() {
		if (bpmApproveQueryDao == null) {
			bpmApproveQueryDao = AppUtil.getBean(BpmApproveQueryDao.class);
		}
		return bpmApproveQueryDao;
	}

	@Override
	protected IDao<String, BpmApprovePo> getInternalDao() {
		return bpmApproveDao();
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getInternalQueryDao() {
		return bpmApproveQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// The same cache region name that ActExecution returns.
		return "ibps.bpm.running";
	}

	/**
	 * 实例的审批意见归档到历史表（原记录保留，需要时再用 delByInstId 删除）。
	 *
	 * @param instId 流程实例ID
	 */
	public void archiveHistory(String instId) {
		update("archiveHistory", instId, instId);
	}

	/**
	 * 删除实例（运行中）的审批意见。
	 *
	 * @param instId 流程实例ID
	 */
	public void delByInstId(String instId) {
		// Goes straight to the DAO with the named statement, passing only the instance id.
		bpmApproveDao().deleteByKey("delByInstId", instId);
	}

	/**
	 * 实例中待审批的意见改为给定状态（如人工终止），处理人为 curUser，意见为 cause。
	 *
	 * @param instId 流程实例ID
	 * @param nodeId 节点ID，为空时不限节点
	 */
	public void updStatusByWait(String instId, String nodeId, String status, String curUser, String cause) {
		// The parameter map carries instance, node, new status, auditor, opinion and completion
		// time, plus waitStatus set to the PENDING key. A single timestamp taken now is used for
		// all matched rows, and a null nodeId is passed on as is.
		update("updStatusByWait", instId, b().a("instId", instId).a("nodeId", nodeId).a("status", status)
				.a("auditor", curUser).a("opinion", cause).a("completeTime", new Date())
				.a("waitStatus", NodeStatus.PENDING.getKey()).p());
	}
}
