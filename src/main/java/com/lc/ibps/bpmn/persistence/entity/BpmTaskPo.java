/*
 * Serializable task record that also implements IBpmTask, so the same object serves as a stored
 * row and as the task handed to process code. Besides the stored columns it carries values used
 * only for display. It also holds transient ones: a flag for no executor found, the computed and
 * the assigned executor lists, and a skip result. clone makes a shallow copy, so the copy shares
 * lists, dates and the skip result with the original.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipRes;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 描述：流程任务
 * </pre>
 */
public class BpmTaskPo implements Serializable, IBpmTask, Cloneable {

	private static final long serialVersionUID = 1L;

	/** 挂起状态：正常（与引擎的 SUSPENSION_STATE_ 相同） */
	public static final Integer UNSUSPEND = 1;
	/** 挂起状态：挂起 */
	public static final Integer SUSPEND = 2;
	/** 锁定状态：锁定 */
	public static final Integer LOCK = 1;
	/** 锁定状态：未锁定 */
	public static final Integer UNLOCK = 0;

	/**
	 * id is this record's own key, while taskId holds the engine task id, and the two are separate
	 * values.
	 */
	private String id;
	/** 引擎任务ID */
	private String taskId;
	private String name;
	private String subject;
	private String nodeId;
	private String procInstId;
	private String procDefId;
	private String procDefKey;
	private String procDefName;
	/** 分类ID */
	private String typeId;
	/** 引擎流程实例ID */
	private String bpmnInstId;
	/** 引擎流程定义ID */
	private String bpmnDefId;
	/** 引擎执行ID */
	private String execId;
	/** 父任务ID */
	private String parentId;
	/** 任务类型（TaskType） */
	private String status;
	/**
	 * This is a boxed Integer, so it is null until set, and unboxing it without a check throws
	 * NullPointerException.
	 */
	private Integer priority;
	private Date dueTime;
	/** 挂起状态 */
	private Integer suspendState;
	/** 锁定状态 */
	private Integer lockState;
	/** 锁定人 */
	private String lockUser;
	private Date createTime;
	/** 是否允许转交：Y、N（显示用） */
	private String allowShfit;
	/** 催办次数（显示用） */
	private Integer remindTimes;
	/** 流程定义授予的权限（JSON，显示用） */
	private String authorizeRight;
	/** 是否没有执行人（不入库） */
	private boolean identityEmpty;
	/** 计算得到的执行人（不入库） */
	private List<BpmIdentity> identityList;
	/** 指定的执行人（不入库） */
	private List<BpmIdentity> assignIdentityList;
	/** 跳过判断结果（不入库） */
	private SkipRes skipResult = new SkipRes();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getExecId() {
		return execId;
	}

	public void setExecId(String execId) {
		this.execId = execId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Date getDueTime() {
		return dueTime;
	}

	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}

	public Integer getSuspendState() {
		return suspendState;
	}

	/**
	 * Compare with equals against UNSUSPEND (1) or SUSPEND (2), since both are boxed Integers. The
	 * value 1 also equals LOCK, so do not mix the suspend and lock constants.
	 */
	public void setSuspendState(Integer suspendState) {
		this.suspendState = suspendState;
	}

	public Integer getLockState() {
		return lockState;
	}

	/**
	 * Lock state uses LOCK (1) and UNLOCK (0). lockUser is a separate field and is neither set nor
	 * cleared when this changes.
	 */
	public void setLockState(Integer lockState) {
		this.lockState = lockState;
	}

	public String getLockUser() {
		return lockUser;
	}

	public void setLockUser(String lockUser) {
		this.lockUser = lockUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getAllowShfit() {
		return allowShfit;
	}

	public void setAllowShfit(String allowShfit) {
		this.allowShfit = allowShfit;
	}

	public Integer getRemindTimes() {
		return remindTimes;
	}

	public void setRemindTimes(Integer remindTimes) {
		this.remindTimes = remindTimes;
	}

	public String getAuthorizeRight() {
		return authorizeRight;
	}

	public void setAuthorizeRight(String authorizeRight) {
		this.authorizeRight = authorizeRight;
	}

	/**
	 * This is a primitive boolean, so it reads false until set.
	 */
	public boolean isIdentityEmpty() {
		return identityEmpty;
	}

	public void setIdentityEmpty(boolean identityEmpty) {
		this.identityEmpty = identityEmpty;
	}

	/**
	 * This is null until set. The list is kept by reference, and clone shares it with the copy.
	 */
	public List<BpmIdentity> getIdentityList() {
		return identityList;
	}

	public void setIdentityList(List<BpmIdentity> identityList) {
		this.identityList = identityList;
	}

	public List<BpmIdentity> getAssignIdentityList() {
		return assignIdentityList;
	}

	public void setAssignIdentityList(List<BpmIdentity> assignIdentityList) {
		this.assignIdentityList = assignIdentityList;
	}

	/**
	 * The field starts as a new SkipRes created with the object, so it is non-null unless
	 * setSkipResult(null) is called.
	 */
	public SkipRes getSkipResult() {
		return skipResult;
	}

	public void setSkipResult(SkipRes skipResult) {
		this.skipResult = skipResult;
	}

	/**
	 * super.clone copies each field value, so the copy has its own ids and states but shares the
	 * identity lists, Date objects and SkipRes with this task. For example,
	 * copy.getIdentityList().add(x) also adds x to this task's list, while
	 * copy.setIdentityList(newList) leaves this task untouched.
	 */
	@Override
	public BpmTaskPo clone() {
		try {
			// The class implements Cloneable, so this exception does not occur here. It is wrapped
			// unchecked so callers need not catch it.
			return (BpmTaskPo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
