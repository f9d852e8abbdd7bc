/*
 * Persistence domain for the links between execution-stack steps, each joining a source step to a
 * target step. It adds two bulk deletes, used when steps or whole instances are removed. Both DAOs
 * are resolved from the application context on first use.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqDao;
import com.lc.ibps.bpmn.persistence.dao.BpmExecSeqQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程执行顺序（执行堆栈中步骤之间的连接） 处理实现类
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmExecSeq extends AbstractDomain<String, BpmExecSeqPo> {

	private BpmExecSeqDao bpmExecSeqDao;
	private BpmExecSeqQueryDao bpmExecSeqQueryDao;

	@Override
	protected void init() {
	}

	/**
	 * Fetched once per instance and kept in the field.
	 */
	private BpmExecSeqDao bpmExecSeqDao() {
		if (bpmExecSeqDao == null) {
			bpmExecSeqDao = AppUtil.getBean(BpmExecSeqDao.class);
		}
		return bpmExecSeqDao;
	}

	private BpmExecSeqQueryDao bpmExecSeqQueryDao() {
		if (bpmExecSeqQueryDao == null) {
			bpmExecSeqQueryDao = AppUtil.getBean(BpmExecSeqQueryDao.class);
		}
		return bpmExecSeqQueryDao;
	}

	@Override
	protected IDao<String, BpmExecSeqPo> getInternalDao() {
		return bpmExecSeqDao();
	}

	@Override
	protected IQueryDao<String, BpmExecSeqPo> getInternalQueryDao() {
		return bpmExecSeqQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 删除与这些步骤相连的连接。
	 */
	public void delByExecIds(List<String> execIds) {
		// Null or empty input returns without touching the database, so callers may pass an
		// unfiltered list.
		if (execIds == null || execIds.isEmpty()) {
			return;
		}
		// BpmExec calls this before deleting the steps themselves. The ids go to the statement
		// under the key "ids".
		bpmExecSeqDao().deleteByKey("delByExecIds", b().a("ids", execIds).p());
	}

	/**
	 * 删除实例各步骤的连接。
	 */
	public void delByInstId(String instId) {
		// The instance id is passed directly as the statement parameter, with no null check,
		// unlike delByExecIds.
		bpmExecSeqDao().deleteByKey("delByInstId", instId);
	}
}
