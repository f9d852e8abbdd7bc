/*
 * Creates workflow tasks by writing the runtime task, history and BpmTask records directly,
 * together with assignee, approval and push records. One path copies an existing task into a
 * parallel task for another user. It clones the runtime task, its execution, its history row if
 * present and its BpmTask under a fresh task id and execution id. It then writes them and adds an
 * assignee, a pending approval and a push. The other path builds a new task on an existing
 * execution for a node through createActTask, createHiActTask, createBpmTask and
 * createBpmTaskAssign. Every DAO and repository is fetched lazily and cached in a field.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.TaskType;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstDao;
import com.lc.ibps.bpmn.persistence.dao.ActHiTaskInstQueryDao;
import com.lc.ibps.bpmn.persistence.dao.ActTaskDao;
import com.lc.ibps.bpmn.persistence.dao.ActTaskQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.persistence.entity.ActHiTaskInstPo;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.service.ActTaskService;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;

import java.util.Date;

import org.activiti.engine.impl.persistence.entity.SuspensionState;
import org.activiti.engine.task.Task;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre> 
 * 描述：流程任务操作处理接口实现类
 * </pre>
 */
@Transactional
public class ActTaskServiceImpl implements ActTaskService {
	
	/**
	 * These start null and are filled on the first call of the matching private getter, so the
	 * code always reads them through those getters.
	 */
	private ActTaskDao actTaskDao;
	private ActTaskQueryDao actTaskQueryDao;
	private ActExecutionDao actExecutionDao;
	private ActExecutionQueryDao actExecutionQueryDao;
	private ActHiTaskInstDao actHiTaskInstDao;
	private ActHiTaskInstQueryDao actHiTaskInstQueryDao;
	private BpmTaskDao bpmTaskDao;
	private BpmTaskAssignDao bpmTaskAssignDao;
	private BpmTaskQueryDao bpmTaskQueryDao;
	private BpmExecRepository bpmExecRepository;
	private BpmApproveRepository bpmApproveRepository;	
	
	
	

	/**
	 * Each getter below follows the same pattern: fetch the bean from AppUtil on first use, then
	 * return the cached instance.
	 */
	private ActTaskDao actTaskDao(){
		if(actTaskDao == null){
			actTaskDao = AppUtil.getBean(ActTaskDao.class);
		}
		return actTaskDao;
	}

	private ActTaskQueryDao actTaskQueryDao(){
		if(actTaskQueryDao == null){
			actTaskQueryDao = AppUtil.getBean(ActTaskQueryDao.class);
		}
		return actTaskQueryDao;
	}
	
	private ActExecutionDao actExecutionDao(){
		if(actExecutionDao == null){
			actExecutionDao = AppUtil.getBean(ActExecutionDao.class);
		}
		return actExecutionDao;
	}
	
	private ActExecutionQueryDao actExecutionQueryDao(){
		if(actExecutionQueryDao == null){
			actExecutionQueryDao = AppUtil.getBean(ActExecutionQueryDao.class);
		}
		return actExecutionQueryDao;
	}
	
	private ActHiTaskInstDao actHiTaskInstDao(){
		if(actHiTaskInstDao == null){
			actHiTaskInstDao = AppUtil.getBean(ActHiTaskInstDao.class);
		}
		return actHiTaskInstDao;
	}
	
	private ActHiTaskInstQueryDao actHiTaskInstQueryDao(){
		if(actHiTaskInstQueryDao == null){
			actHiTaskInstQueryDao = AppUtil.getBean(ActHiTaskInstQueryDao.class);
		}
		return actHiTaskInstQueryDao;
	}
	
	private BpmTaskDao bpmTaskDao(){
		if(bpmTaskDao == null){
			bpmTaskDao = AppUtil.getBean(BpmTaskDao.class);
		}
		return bpmTaskDao;
	}
	
	private BpmTaskAssignDao bpmTaskAssignDao(){
		if(bpmTaskAssignDao == null){
			bpmTaskAssignDao = AppUtil.getBean(BpmTaskAssignDao.class);
		}
		return bpmTaskAssignDao;
	}
	
	private BpmTaskQueryDao bpmTaskQueryDao(){
		if(bpmTaskQueryDao == null){
			bpmTaskQueryDao = AppUtil.getBean(BpmTaskQueryDao.class);
		}
		return bpmTaskQueryDao;
	}
	
	
	private BpmExecRepository bpmExecRepository(){
		if(bpmExecRepository == null){
			bpmExecRepository = AppUtil.getBean(BpmExecRepository.class);
		}
		return bpmExecRepository;
	}	
	
	private BpmApproveRepository bpmApproveRepository(){
		if(bpmApproveRepository == null){
			bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);
		}
		return bpmApproveRepository;
	}

	/**
	 * Example: source task T runs on execution E. The copies get the new task id N and execution
	 * id X. The runtime task, history row and BpmTask all point to N and X, and the BpmTask uses N
	 * both as its id and as its taskId.
	 */
	@Override
	public ActTaskPo createTask(String taskId,String userId) {
		
		// Both ids are generated up front so that every cloned record can reference them before
		// any insert happens.
		String newTaskId = UniqueIdUtil.getId();  
		String executionId = UniqueIdUtil.getId();  
		
		// The source runtime task, its execution and its BpmTask are read unconditionally. Only
		// the history row is treated as optional further down.
		ActTaskPo  actTask =  actTaskQueryDao().get(taskId);
		ActExecutionPo actExecution =  actExecutionQueryDao().get(actTask.getExecutionId());
		ActHiTaskInstPo actHiTaskInst =  actHiTaskInstQueryDao().get(taskId);
		BpmTaskPo bpmTaskPo =  bpmTaskQueryDao().getByRelateTask(taskId);
		
		// Fields not set here keep whatever the clone carries over from the source task. Only the
		// id, execution, assignee and owner are replaced.
		ActTaskPo newActTask = actTask.clone(); 
		newActTask.setId(newTaskId);
		newActTask.setExecutionId(executionId);
		newActTask.setAssignee(userId);
		newActTask.setOwner(userId);
		
		// The new task gets its own execution under the new id and does not share the source
		// task's execution.
		ActExecutionPo newActExecution = actExecution.clone();
		newActExecution.setId(executionId);
		
		ActHiTaskInstPo newActHiTask = null ;
		// When the source has no history row, no history copy is written.
		if(BeanUtils.isNotEmpty(actHiTaskInst)){
			newActHiTask = actHiTaskInst.clone();
			newActHiTask.setId(newTaskId);
			newActHiTask.setExecutionId(executionId);
			newActHiTask.setAssignee(userId);
			newActHiTask.setOwner(userId);
		}
		
		// Only the id, taskId and execId change here. The process instance id passed to the
		// approval below comes from this clone.
		BpmTaskPo newBpmTask = bpmTaskPo.clone();
		newBpmTask.setId(newTaskId);
		newBpmTask.setTaskId(newTaskId);
		newBpmTask.setExecId(executionId);
		
		// Inserts run in reference order: execution, task, optional history row, BpmTask, then
		// assignee.
		actExecutionDao().create(newActExecution);
		actTaskDao().create(newActTask);
		if(BeanUtils.isNotEmpty(newActHiTask)){
			actHiTaskInstDao().create(newActHiTask);
		}
		bpmTaskDao().create(newBpmTask);
		createBpmTaskAssign(newBpmTask, userId);
		//新建BpmApprove
		BpmApprovePo approvePoTmp = bpmApproveRepository().getByTaskId(taskId,null);
		BpmApprovePo approvePo = BpmApprovalUtil.buildTaskBpmApproval(newActTask,BeanUtils.isNotEmpty(approvePoTmp) ? approvePoTmp.getSupInstId() : null, newBpmTask.getProcInstId(), userId);
		approvePo.setStatus(NodeStatus.PENDING.getKey());
		BpmApprove bpmApproveDomain = bpmApproveRepository().newInstance(approvePo);
		
		bpmApproveDomain.create();
		
		//新建推送
		BpmExec bpmExec = bpmExecRepository().newInstance();
		bpmExec.pushAddSignTask(newBpmTask,taskId);
		return newActTask;
	}
	
	/**
	 * Creates a fresh task for the given node on an existing execution. The instance creator is
	 * both owner and assignee. The returned task's id is reused by the history and BpmTask
	 * records.
	 */
	@Override
	public ActTaskPo createTask(String actExecutionId,
			IBpmProcInst instance, IBpmNodeDefine bpmNodeDef) {
		ActExecutionPo actExecution =  actExecutionQueryDao().get(actExecutionId);
		
		ActTaskPo  actTask = createActTask(actExecution, bpmNodeDef, instance);
		createHiActTask(actTask);
		createBpmTask(actTask,instance);
		return  actTask;
	}

	/**
	 * 创建运行任务 ActTask
	 * @param actExecution
	 * @param bpmNodeDef
	 * @param instance
	 */
	private ActTaskPo createActTask(ActExecutionPo actExecution,
			IBpmNodeDefine bpmNodeDef,IBpmProcInst instance){
		// Revision starts at 1 and priority at 50. Owner and assignee both default to the process
		// instance's creator.
		ActTaskPo actTask = new ActTaskPo();
		actTask.setId(UniqueIdUtil.getId());
		actTask.setRev(1);
		actTask.setExecutionId(actExecution.getId());
		actTask.setProcInstId(actExecution.getProcInstId());
		actTask.setProcDefId(actExecution.getProcDefId());
		actTask.setName(bpmNodeDef.getName());
		actTask.setTaskDefKey(bpmNodeDef.getNodeId());
		actTask.setOwner(instance.getCreateBy());
		actTask.setAssignee(instance.getCreateBy());
		actTask.setPriority(Task.DEFAULT_PRIORITY);
		actTask.setCreateTime( new Date());
		actTask.setSuspensionState(SuspensionState.ACTIVE.getStateCode());
		// The task is inserted here, so callers receive a persisted task whose id and create time
		// feed the history and BpmTask rows.
		actTaskDao().create(actTask);
		return actTask;
	}
	
	/**
	 * 创建历史数据ACT_HI_TASKINST
	 * @param actTask
	 */
	private void createHiActTask(ActTaskPo actTask){

		// The history row shares the runtime task's id, and its start time is the task's create
		// time, so the two records match one to one.
		ActHiTaskInstPo taskInst = new ActHiTaskInstPo();
		taskInst.setId(actTask.getId());
		taskInst.setProcDefId(actTask.getProcDefId());
		taskInst.setTaskDefKey(actTask.getTaskDefKey());
		taskInst.setProcInstId(actTask.getProcInstId());
		taskInst.setExecutionId(actTask.getExecutionId());
		taskInst.setName(actTask.getName());
		taskInst.setParentTaskId(actTask.getParentTaskId());
		taskInst.setOwner(actTask.getOwner());
		taskInst.setAssignee(actTask.getAssignee());
		taskInst.setStartTime(actTask.getCreateTime());
		taskInst.setPriority(actTask.getPriority());
		actHiTaskInstDao().create(taskInst);
	}
	
	/**
	 * 创建bpm TASK
	 * @param actTask
	 * @param instance
	 */
	private void createBpmTask(ActTaskPo actTask,IBpmProcInst instance){
		// The BpmTask reuses the runtime task id as both id and taskId. procInstId comes from the
		// instance, while bpmnInstId and bpmnDefId come from the runtime task, so both sets of ids
		// are stored.
		BpmTaskPo bpmTask = new BpmTaskPo();
		bpmTask.setId(actTask.getId());
		bpmTask.setName(actTask.getName());
		bpmTask.setSubject(instance.getSubject());
		bpmTask.setTaskId(actTask.getId());
		bpmTask.setExecId(actTask.getExecutionId());
		bpmTask.setNodeId(actTask.getTaskDefKey());
		bpmTask.setProcInstId(instance.getId());
		bpmTask.setProcDefId(instance.getProcDefId());
		bpmTask.setProcDefName(instance.getProcDefName());
		bpmTask.setStatus(TaskType.NORMAL.name());
		bpmTask.setPriority(Task.DEFAULT_PRIORITY);
		bpmTask.setCreateTime(actTask.getCreateTime());
		bpmTask.setSuspendState(BpmTaskPo.UNSUSPEND);
		bpmTask.setBpmnInstId(actTask.getProcInstId());
		bpmTask.setBpmnDefId(actTask.getProcDefId());
		bpmTaskDao().create(bpmTask);
		// The assignee is the owner, which createActTask set to the instance creator.
		createBpmTaskAssign(bpmTask,actTask.getOwner());
	}
	
	
	
	/**
	 * 创建任务执行人
	 * @param bpmTask
	 * @param userId
	 */
	private void createBpmTaskAssign(BpmTaskPo bpmTask,String userId){
		// Writes one assignee row of type employee per call. The executor is the given user, and
		// the row is linked by task id and process instance id.
		BpmTaskAssignPo bpmTaskAssignPo = new BpmTaskAssignPo();
		bpmTaskAssignPo.setTaskId(bpmTask.getTaskId());
		bpmTaskAssignPo.setProcInstId(bpmTask.getProcInstId());
		bpmTaskAssignPo.setType("employee");
		bpmTaskAssignPo.setExecutor(userId);
		bpmTaskAssignDao().create(bpmTaskAssignPo);
	}
}
