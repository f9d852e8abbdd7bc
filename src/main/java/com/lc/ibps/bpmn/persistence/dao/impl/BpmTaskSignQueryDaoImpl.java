/*
 * Reads countersign records for a task node of a process instance from the BpmTaskSignPo MyBatis
 * namespace. Most lookups have an overload that also takes a batch, which narrows the same
 * statement to one round of signing at that node. getMaxByInstNode reads the index from a one-row
 * filtered query. The getByTaskId overloads narrow by index or qualifiedId when given. isSign
 * turns a count into a yes or no answer.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
* 描述：会签审批事项 数据对象操作类
*/
@Repository
public class BpmTaskSignQueryDaoImpl extends MyBatisQueryDaoImpl<String,BpmTaskSignPo> implements BpmTaskSignQueryDao
{
	@Override
	public String getNamespace()
	{
		return BpmTaskSignPo.class.getName();
	}

	@Override
	public List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId){
		Map<String, Object> params = b().a("instId", instId).a("nodeId", nodeId).p();
		return findByKey("getVoteByInstNode", params);
	}
	
	/**
	 * 根据实例ID、节点及索引获取会签记录
	 * @param instId
	 * @param nodeId
	 * @param index
	 * @return 
	 */
	@Override
	public List<BpmTaskSignPo> getByInstNodeIdx(String instId, String nodeId, Integer index){
		return findByKey("getByInstNodeIdx", b().a("instId", instId)
				.a("nodeId", nodeId).a("index", index).p());
	}
	
	@Override
	public Integer getMaxByInstNode(String instId, String nodeId) {
		// The filter matches INST_ID_ and NODE_ID_ by equality. The count query is switched off
		// and only one row is fetched, so the result is that row's index.
		QueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("INST_ID_", instId, instId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("NODE_ID_", nodeId, nodeId, QueryOP.EQUAL);
		queryFilter.addParamsFilter("pageNoCountKey", "0");
		queryFilter.setPageLimitOne();
		List<BpmTaskSignPo> entities = queryByQueryFilter("getMaxByInstNode", queryFilter);
		// With no rows the result is 0, not null; if the first row returned has index 3, the
		// result is 3.
		return BeanUtils.isEmpty(entities) ? 0 : entities.get(0).getIndex();
	}
	
	@Override
	public BpmTaskSignPo getByTaskId(String taskId) {
		// The three getByTaskId overloads share one statement and differ only in the extra
		// parameter they supply, index or qualifiedId. findByTaskId below uses the same statement
		// but returns every matching row.
		return getByKey("getByTaskId", b().a("taskId", taskId).p());
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, Integer index) {
		return getByKey("getByTaskId", b().a("taskId", taskId).a("index", index).p());
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, String qualifiedId) {
		return getByKey("getByTaskId", b().a("taskId", taskId).a("qualifiedId", qualifiedId).p());
	}

	@Override
	public List<BpmTaskSignPo> findResByInstNode(String instId, String nodeId) {
		return findByKey("findResByInstNode", b().a("instId", instId).a("nodeId", nodeId).p());
	}
	
	@Override
	public List<BpmTaskSignPo> getVoteByInstNode(String instId, String nodeId, String batch){
		Map<String, Object> params = b().a("instId", instId).a("batch", batch).a("nodeId", nodeId).p();
		return findByKey("getVoteByInstNode", params);
	}
	
	@Override
	public List<BpmTaskSignPo> getByInstNodeIdx(String instId, String nodeId, Integer index, String batch){
		return findByKey("getByInstNodeIdx", b().a("instId", instId)
				.a("nodeId", nodeId).a("batch",batch).a("index", index).p());
	}
	
	@Override
	public Integer getMaxByInstNode(String instId, String nodeId,  String batch) {
		QueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("INST_ID_", instId, instId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("NODE_ID_", nodeId, nodeId, QueryOP.EQUAL);
		// BATCH_ is added as a third equality condition, so the index is taken within one batch
		// only.
		queryFilter.addFilterWithRealValue("BATCH_", batch, batch, QueryOP.EQUAL);
		queryFilter.addParamsFilter("pageNoCountKey", "0");
		queryFilter.setPageLimitOne();
		List<BpmTaskSignPo> entities = queryByQueryFilter("getMaxByInstNode", queryFilter);
		return BeanUtils.isEmpty(entities) ? 0 : entities.get(0).getIndex();
	}

	@Override
	public List<BpmTaskSignPo> findResByInstNode(String instId, String nodeId, String batch) {
		return findByKey("findResByInstNode", b().a("instId", instId).a("batch", batch).a("nodeId", nodeId).p());
	}

	@Override
	public List<BpmTaskSignPo> findByInstNode(String instId, String nodeId) {
		return findByKey("findByInstNode", b().a("instId", instId).a("nodeId", nodeId).p());
	}

	@Override
	public List<BpmTaskSignPo> findByBatch(String batch) {
		return findByKey("findByBatch", b().a("batch", batch).p());
	}

	@Override
	public BpmTaskSignPo getByBatchIdx(String batch, Integer idx) {
		// The index parameter is named idx here, while getByInstNodeIdx names it index.
		return getByKey("getByBatchIdx", b().a("batch", batch).a("idx", idx).p());
	}

	@Override
	public boolean isSign(String taskId) {
		// A null count means not signed; any count above zero means the task has sign records.
		Integer signCount = countByKey("isSign", b().a("taskId", taskId).p());
		return BeanUtils.isNotEmpty(signCount) && signCount > 0;
	}

	@Override
	public List<BpmTaskSignPo> findByTaskId(String taskId) {
		return findByKey("getByTaskId", b().a("taskId", taskId).p());
	}

}
