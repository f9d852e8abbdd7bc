/*
 * Prepares tasks for display to a given user. For each task it records who the task has been
 * handed to, decides whether the user may hand it on again, and counts that user's reminders.
 * buildTrans walks the list and adds one TransVo per task to a shared PartyEntityTransVo, while
 * also changing the task itself (status, allowShfit, remindTimes). Each task costs repository
 * queries for assignments, changes and reminders, plus a process-definition read, with every bean
 * taken from AppUtil.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.TaskType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.helper.BpmButtonConfig;
import com.lc.ibps.bpmn.job.ReminderDomain;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRecRepository;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BpmTaskBuilder {
	
	/**
	 * Returns the vo in both paths, empty for an empty list, so callers need no null check.
	 */
	public static PartyEntityTransVo buildTrans(List<BpmTaskPo> list, String uid){
		PartyEntityTransVo trans = new PartyEntityTransVo();
		if(BeanUtils.isEmpty(list)){
			return trans;
		}
		
		for(BpmTaskPo po : list){
			buildTrans(po, uid, trans);
		}
		
		return trans;
	}
	
	public static void buildTrans(BpmTaskPo task, String uid, PartyEntityTransVo trans){
		if(BeanUtils.isEmpty(task)){
			return;
		}
		
		PartyEntityTransVo.TransVo transVo=new PartyEntityTransVo.TransVo(task.getId());
		trans.getTrans().add(transVo);
		
		// The linked map keeps insertion order: assignees first, then running change receivers. A
		// user present in both ends with type "employee", because the later put replaces the
		// assignment type.
		Map<String, String> transUserMap = new LinkedHashMap<String, String>();
		//查询该任务代办指定用户
		BpmTaskAssignRepository bpmTaskAssignRepository=AppUtil.getBean(BpmTaskAssignRepository.class);
		List<BpmTaskAssignPo> assigns = bpmTaskAssignRepository.getByTask(task.getId());
		if(BeanUtils.isNotEmpty(assigns)){
			for(BpmTaskAssignPo assign : assigns){
				//获取代办类型
				transUserMap.put(assign.getExecutor(), assign.getType());
			}
		}
		
		//查询该任务指派的用户
		boolean isShfit = false;
		BpmTaskChangeRepository bpmTaskChangeRepository=AppUtil.getBean(BpmTaskChangeRepository.class);
		List<Map<String, String>> lists = bpmTaskChangeRepository.findUserByTask(task.getId(),"running");
		// Defaults to false, so unless it is configured, every original owner (oid) is added to
		// removeIds.
		boolean delegatorVisible = AppUtil.getProperty("bpm.delegator.visible", Boolean.class, false);
		if(BeanUtils.isNotEmpty(lists)){
			for(Map<String, String> map : lists){
				String eid = map.get("id");
				String oid = map.get("oid");
				if(!delegatorVisible){//是否转交的用户也能看到该任务
					transVo.getRemoveIds().add(oid);
				}
				transUserMap.put(eid, "employee");
				
				
				//在所有转交人当中 是否有当前用户？
				if(uid.equals(eid)){
					isShfit = true;
				}
			}
		}
		
		transVo.setTransMap(transUserMap);
		
		//下面是转交按钮的处理
		//读取配置文件
		String delegatorType = AppUtil.getProperty("bpm.delegator.type", "all");
		// This depends on isShfit from the loop above. With type "single", a task not handed to
		// this user has its status reset to NORMAL. Any other value, including the default "all",
		// leaves the status unchanged.
		if("single".equalsIgnoreCase(delegatorType)){
			if(!isShfit){
				//转交的非本人
				task.setStatus(TaskType.NORMAL.name());
			}
		}
		
		//获取节点信息，通过配置信息匹配是否允许进行转交
		//获取节点信息
		IBpmDefineReader bpmDefineReader=AppUtil.getBean(IBpmDefineReader.class);
		IBpmProcDefine<IBpmProcExtendDefine> bpmProcDefine = bpmDefineReader.getBpmProcDefine(task.getProcDefId());
		IBpmNodeDefine bpmNodeDef = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		IBpmProcExtendDefine ext = bpmProcDefine.getBpmProcExtendDefine();
		BpmDefineAttributes extAttr = ext.getExtendAttributes();
		
		//判断是否转交配置
		if(BeanUtils.isNotEmpty(extAttr) && extAttr.isAllowTransTo()){
			//如果当前用户是被转交人，则不允许再进行转交。
			if(isShfit){
				task.setAllowShfit("N");
			}
			
			//判断节点是否有转交按钮
			if(!hasShfit(bpmNodeDef)){
				//标注不允许进行转交
				task.setAllowShfit("N");
			}
		}else{
			// This method only ever sets allowShfit to N. When transfer is allowed, the user is
			// not a receiver and the node has a delegate button, the task keeps the value it came
			// with.
			task.setAllowShfit("N");
		}

		//判断当前催办次数
		BpmTaskReminderRecRepository bpmTaskReminderRecRepository=AppUtil.getBean(BpmTaskReminderRecRepository.class);
		// Counts REMIND-domain reminder records for this task and user. The count replaces
		// remindTimes on the task.
		int reminderTimes = bpmTaskReminderRecRepository.getAmountByUserTaskId(task.getId(), uid, ReminderDomain.REMIND.shortValue());
		task.setRemindTimes(reminderTimes);
	}
	
	/**
	 * 判断节点是否有转交按钮
	 * @param bpmNodeDef
	 */
	private static boolean hasShfit(IBpmNodeDefine bpmNodeDef){
		List<Button> buttons = null;
		NodeAttributes nodeAttributes = bpmNodeDef.getLocalProperties();
		// Uses the node's own button list once its local properties say the buttons are
		// initialized. Otherwise it falls back to the default buttons for the node type from
		// BpmButtonConfig.
		if (BeanUtils.isNotEmpty(nodeAttributes) && nodeAttributes.isButtonInitialized()) {
			// 节点配置中已经初始化
			buttons = bpmNodeDef.getButtonList();
		} else {
			if (BeanUtils.isNotEmpty(nodeAttributes)) {
				// Flags the node's local properties as button-initialized before the defaults are
				// read.
				bpmNodeDef.getLocalProperties().setButtonInitialized(true);
			}
			buttons = BpmButtonConfig.getButtons(NodeType.get(bpmNodeDef.getType().getKey()), true);
		}

		for (Button button : buttons) {
			// Transfer counts as available only if some button has the alias "delegate". An empty
			// button list yields false.
			if ("delegate".equals(button.getAlias())) {
				return true;
			}
		}
		
		return false;
	}
}
