/*
 * Declares persistence operations for BpmExecPo records, keyed by String ids with BpmExec as the
 * domain type. Lookups filter by instance, node or task id, with status or type given as Short,
 * and return entities, id lists or BpmIdentity lists. Two construct methods build a BpmExecPo from
 * a task and a previous BpmExecPo, and one of them also takes a node definition.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import java.util.List;

public interface BpmExecRepository extends IRepository<String, BpmExecPo, BpmExec> {
	public List<BpmIdentity> findBpmIdentityById(String id);

	/**
	 * The preceding record is passed in as lastExecution rather than looked up here, so the caller
	 * supplies it along with the task and appRespName.
	 */
	public BpmExecPo construct(IBpmTask task, BpmExecPo lastExecution, String appRespName);

	public BpmExecPo constructByAutoNode(IBpmNodeDefine nodeDef, IBpmTask task, BpmExecPo lastExecution,
			String appRespName);
	
	/**
	 * The findBehand* methods return three kinds of result: node ids, task ids and exec ids. Each
	 * kind has an instance-and-node form and an instance-only form, and node and task ids also
	 * have a form over several childInstIds scoped by defKey.
	 */
	public List<String> findBehandNodeIds(String instId, String nodeId, boolean isMineDone);
	public List<String> findBehandNodeIds(List<String> childInstIds, String nodeId, String defKey, boolean isMineDone);
	
	public List<String> findBehandTaskIds(String instId, String nodeId, boolean isMineDone);
	public List<String> findBehandTaskIds(List<String> childInstIds, String nodeId, String defKey, boolean isMineDone);
	
	public List<String> findBehandExecIds(String instId, String nodeId, boolean isMineDone);
	
	public List<String> findBehandNodeIds(String instId, boolean isMineDone);
	public List<String> findBehandTaskIds(String instId, boolean isMineDone);
	public List<String> findBehandExecIds(String instId, boolean isMineDone);

	/**
	 * getFirstByInstNodeStatus returns one entity, while findByInstNodeStatus returns a list for
	 * the same instance, node and status arguments.
	 */
	public BpmExecPo getFirstByInstNodeStatus(String instId, String nodeId, Short status);
	public List<BpmExecPo> findByInstNodeStatus(String instId, String nodeId, Short status);
	 
	public List<BpmExecPo> findByInstStatus(String instId, Short status);

	public List<BpmExecPo> findByIds(List<String> execIds);

	public BpmExecPo getInit(String procInstId);

	public BpmExecPo getByTaskId(String taskId);

	public BpmExecPo getByTaskId(String taskId, Short type);
	
	/**
	 * 获取上一步处理方式。
	 * @param instId
	 * @param taskId
	 * @param type
	 * @return
	 */
	public BpmExecPo getPrevExec(String instId, String taskId, Short type);

	/**
	 * 上一个流转处理信息
	 * @param instId
	 * @param nodeId
	 * @param type
	 * @return
	 */
	public BpmExecPo getPrevProcExec(String instId, String nodeId, Short type);

	/**
	 * Unlike the three-argument forms above, these overloads find the record by actInstId and type
	 * alone, with no task or node id.
	 */
	public BpmExecPo getPrevExec(String actInstId, Short type);
	
	public BpmExecPo getPrevProcExec(String actInstId, Short type);

	public List<BpmExecPo> findByPId(String pId);
	
	//获取派生tokenId不为零的表信息
	public BpmExecPo getByProcInstIdNotZero(String actInstId);
	
	//判断是否有流程实例ID为0的数据
	public boolean hasByProcInstIdZero(String currActInsId);
	
	/**
	 * 根据上一步操作id查询会签前的操作列表
	 * @param stepId
	 * @return
	 */
	public List<BpmExecPo> findPrevSignExec(String stepId);
	/**
	 * 根据当前taskid查询上一步操作列表
	 * @param currentTaskId
	 * @return
	 */
	public List<BpmExecPo> findPrevSignExecByCurrentTaskId(String currentTaskId);
}
