/*
 * Builds and looks up change-assignee records, the detail rows of a task change, through the
 * injected query DAO under the same internal cache name as the other repositories here.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChangeAssign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：BPM_TASK_CHANGE_ASSIGN
服务实现类
 * </pre>
 */
@Repository
public class BpmTaskChangeAssignRepositoryImpl extends AbstractRepository<String,BpmTaskChangeAssignPo,BpmTaskChangeAssign> implements BpmTaskChangeAssignRepository {
	@Resource
	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao;

	@Override
	protected Class<BpmTaskChangeAssignPo> getPoClass() {
		return BpmTaskChangeAssignPo.class;
	}

	@Override
	public BpmTaskChangeAssign newInstance() {
		BpmTaskChangeAssignPo po = new BpmTaskChangeAssignPo();
		BpmTaskChangeAssign bpmTaskChangeAssign = new BpmTaskChangeAssign();
		bpmTaskChangeAssign.setData(po);
		return bpmTaskChangeAssign;
	}

	@Override
	public BpmTaskChangeAssign newInstance(BpmTaskChangeAssignPo po) {
		BpmTaskChangeAssign bpmTaskChangeAssign = new BpmTaskChangeAssign();
		bpmTaskChangeAssign.setData(po);
		return bpmTaskChangeAssign;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangeAssignPo> getQueryDao() {
		return bpmTaskChangeAssignQueryDao;
	}
	
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public List<BpmTaskChangeAssignPo> findByMainId(String mainId) {
		// mainId is the id of the parent task change. BpmTaskChangeRepositoryImpl calls this to
		// attach detail rows in loadCascade and to expand each change in findUserByTask.
		return this.findByKey("findByMainId", "findIdsByMainId", b().a("mainId", mainId).p());
	}
}
