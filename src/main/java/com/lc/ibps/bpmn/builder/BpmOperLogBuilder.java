/*
 * Turns one task operation into an operation-log record. build copies the task's definition,
 * instance, node and task ids, stores the operation type's key, and composes the content from the
 * type's value and the task name. It then stamps the given user and the current time. The
 * definition key comes from getProcDefKey, which may need a repository read, so building a log can
 * touch the database.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.Date;

/**
 * 流程操作日志建造器。
 */
public class BpmOperLogBuilder {

	/**
	 * 任务操作的日志记录，内容如“锁定任务【部门审批】”。
	 * @param bpmTask 被操作的任务
	 * @param operType 操作类型
	 * @param curUser 操作人ID
	 */
	public static BpmOperLogPo build(IBpmTask bpmTask, BpmOperTypeEnum operType, String curUser) {
		BpmOperLogPo po = new BpmOperLogPo();
		po.setProcDefId(bpmTask.getProcDefId());
		po.setProcDefKey(getProcDefKey(bpmTask));
		po.setProcInstId(bpmTask.getProcInstId());
		po.setNodeId(bpmTask.getNodeId());
		po.setTaskId(bpmTask.getId());
		po.setOperType(operType.getKey());
		po.setContent(operType.getValue() + "任务【" + bpmTask.getName() + "】");
		po.setCreateBy(curUser);
		po.setCreateTime(new Date());
		return po;
	}

	/** 任务记录里的流程定义key，没有时取其流程实例的。 */
	private static String getProcDefKey(IBpmTask bpmTask) {
		// Only the concrete task entity has a key field, so any other IBpmTask implementation, or
		// a task entity with a blank key, falls back to reading the instance.
		if (bpmTask instanceof BpmTaskPo && StringUtil.isNotBlank(((BpmTaskPo) bpmTask).getProcDefKey())) {
			return ((BpmTaskPo) bpmTask).getProcDefKey();
		}
		BpmInstPo inst = AppUtil.getBean(BpmInstRepository.class).get(bpmTask.getProcInstId());
		// A missing instance gives a null key rather than an exception, so the record is still
		// built.
		return BeanUtils.isEmpty(inst) ? null : inst.getProcDefKey();
	}
}
