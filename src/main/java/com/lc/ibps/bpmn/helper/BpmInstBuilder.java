/*
 * Fills in the current-node label of process instances, one at a time or for a whole list. When an
 * instance has open tasks, the label is the distinct task names, one per node ID. When it has
 * none, the label comes from the instance's approval opinions. Repositories are fetched from the
 * application context on every call.
 */
package com.lc.ibps.bpmn.helper;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <pre> 
 * 描述：流程实例构建
 * </pre>
 */
public class BpmInstBuilder {
	private static final Logger LOGGER = LoggerFactory.getLogger(BpmInstBuilder.class);

	/**
	 * A null or empty list is ignored, and each element is labelled in place by the
	 * single-instance overload.
	 */
	public static void build(List<BpmInstPo> bpmInstList){
		if(BeanUtils.isEmpty(bpmInstList)){
			return;
		}
		for (BpmInstPo po : bpmInstList) {
			build(po);
		}
	}


	public static void build(BpmInstPo bpmInst){
		if(BeanUtils.isEmpty(bpmInst)){
			return;
		}
		//通过流程实例ID获取所有任务
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class); 
		// Parallel branches can leave several tasks on the same node, which is why duplicates are
		// filtered below.
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(bpmInst.getId());
		//没有任务
		if(BeanUtils.isEmpty(tasks)){
			BpmApproveRepository bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class); 
			List<BpmApprovePo> approveList = bpmApproveRepository.getByInstId(bpmInst.getId());
			if(BeanUtils.isEmpty(approveList)){
				LOGGER.warn("流程实例不存在任务及审批意见，有可能数据出了问题，请检查数据");
				return;
			}
			String curNodeName = "";
			for (BpmApprovePo bpmApprovePo : approveList) {
				// After the loop, curNodeName holds the task name of the last opinion whose
				// procInstId equals this instance ID, or stays blank if none match.
				if(bpmApprovePo.getProcInstId().equals(bpmInst.getId())){//看是否有父节点
					curNodeName = bpmApprovePo.getTaskName();
				}
			}
			//取最后一个意见节点作为当前节点名
			String curNode = approveList.get(approveList.size() - 1).getTaskName();
			//判断是否是子流程，是的话，则显示别名.节点名
			if(StringUtil.isNotBlank(curNodeName) && !bpmInst.getId().equals(approveList.get(approveList.size() - 1).getProcInstId())){
				// For example, a matching opinion "Sub" and a last opinion "Audit" of a
				// sub-process instance give "Sub.Audit".
				curNode = curNodeName + "." + approveList.get(approveList.size() - 1).getTaskName();
			}
			bpmInst.setCurNode(curNode);
			return;
		}
		StringBuilder taskNameBuilder = new StringBuilder();
		//处理并行实例
		Set<String> hasNode = new HashSet<String>();
		for (BpmTaskPo task : tasks) {
			if(hasNode.contains(task.getNodeId())){
				continue;
			}
			hasNode.add(task.getNodeId());
			taskNameBuilder.append(task.getName()).append(",");
		}
		// Drops the trailing comma. The list is non-empty here, so at least one entry was
		// appended. For example, nodes A, A and B with names "Review", "Review" and "Approve" give
		// "Review,Approve".
		taskNameBuilder.setLength(taskNameBuilder.length() - 1);
		bpmInst.setCurNode(taskNameBuilder.toString());
	}
}
