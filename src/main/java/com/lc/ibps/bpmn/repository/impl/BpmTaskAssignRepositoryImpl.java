/*
 * Builds and reads task executor records for the repository framework. newInstance wraps a record
 * in its domain object, and getQueryDao supplies the injected DAO. List lookups pass two statement
 * keys each to the inherited findByKey. The single lookup first fetches an id and then loads the
 * record by that id.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.form.sql.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 *
 * 描述：任务执行人表 处理实现类
 * </pre>
 */
@Repository
public class BpmTaskAssignRepositoryImpl extends AbstractRepository<String,BpmTaskAssignPo,BpmTaskAssign> implements BpmTaskAssignRepository {
	@Resource
	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao;

	@Override
	protected Class<BpmTaskAssignPo> getPoClass() {
		return BpmTaskAssignPo.class;
	}

	@Override
	public BpmTaskAssign newInstance() {
		BpmTaskAssignPo po = new BpmTaskAssignPo();
		BpmTaskAssign bpmTaskAssign = new BpmTaskAssign();
		bpmTaskAssign.setData(po);
		return bpmTaskAssign;
	}

	@Override
	public BpmTaskAssign newInstance(BpmTaskAssignPo po) {
		BpmTaskAssign bpmTaskAssign = new BpmTaskAssign();
		bpmTaskAssign.setData(po);
		return bpmTaskAssign;
	}

	@Override
	protected IQueryDao<String, BpmTaskAssignPo> getQueryDao() {
		return bpmTaskAssignQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public List<BpmTaskAssignPo> getByTask(String taskId) {
		// Passes both a full-row statement key and an id statement key to findByKey, with taskId
		// as the only parameter.
		return this.findByKey("getByTask", "getIdByTask", b().a("taskId", taskId).p());
	}

	@Override
	public BpmTaskAssignPo getByTaskExeType(String taskId,String executorId, String type) {
		Map<String, Object> params = b().a("taskId", taskId).a("executorId",executorId).a("type", type).p();
		// Only the id statement runs here. When it finds nothing the method returns null;
		// otherwise the full record is loaded afresh through the inherited get using that id.
		BpmTaskAssignPo po = bpmTaskAssignQueryDao.getByKey("getIdByTaskExeType", params);
		if(BeanUtils.isEmpty(po)){
			return null;
		}
		return this.get(po.getId());
	}

	@Override
	public List<BpmTaskAssignPo> getByInst(List<String> instList) {
		// The instance id list travels under the parameter name list, so the named statements must
		// read it by that name.
		return this.findByKey("getByInst", "getIdByInst", b().a("list", instList).p());
	}
	
	
	@Override
	public List<String> queryALLExecutor(QueryFilter queryFilter) {
		// The filter goes straight to the DAO, so the result comes back unchanged by this
		// repository.
		return bpmTaskAssignQueryDao.queryALLExecutor(queryFilter);
	}
	
	@Override
	public Integer countGroup(String groupId) {
		return bpmTaskAssignQueryDao.countGroup(groupId);
	}
}
