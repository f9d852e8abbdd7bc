/*
 * Creates, starts, drafts, suspends, recovers, ends and looks up workflow process instances by
 * combining the local instance, task and approval repositories with the native engine behind
 * NatProInstService. A start builds or reloads a BpmInstPo from the command, fills the command and
 * publishes it through BpmnContextUtil, and publishes a PREV start event. It then starts the
 * engine instance, publishes a POST event, saves the row, and finally finishes any tasks that the
 * start left in the context and that qualify for skipping. Batch suspend and recover take
 * comma-separated task IDs and resolve each one to its engine instance ID. They either loop on the
 * caller's thread or fan out to a MultiTaskExecutor, copying the tenant token, request attributes
 * and logging MDC onto each worker thread. Read methods wrap repository queries, and some fall
 * back from the live tables to history.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.entity.ResultMessage;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.executor.CalculateThreadSizeUtil;
import com.lc.ibps.base.framework.executor.ExecutorServiceFactory;
import com.lc.ibps.base.framework.executor.ICalculateThreadSize;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.constant.JumpType;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.BpmStartEvent;
import com.lc.ibps.bpmn.api.event.BpmStartModel;
import com.lc.ibps.bpmn.api.exception.StartFlowException;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.context.ApplicationEvent;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * When called through a Spring proxy, each public method runs in a transaction; self-calls such as
 * startDraftProcInst to startProcInst join the caller's transaction rather than opening their own.
 */
@Transactional
public class BpmProcInstServiceImpl implements BpmProcInstService {
	/**
	 * Written to only by the batch suspend and recover executors, for debug traces and per-task
	 * failures.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BpmProcInstServiceImpl.class);
	
	/**
	 * Not injected like the other repositories; it stays null until getBpmDefineRepository looks
	 * it up, so always read it through that method.
	 */
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	private IBpmDefineReader bpmDefineReader;
	@Resource
	private NatProInstService natProInstService;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmApproveRepository bpmApproveRepository;
	@Resource
	private CurrentContext context;

	/**
	 * Lazily fetches the repository bean from the application context on first use and caches it
	 * in the field for later calls.
	 */
	private BpmDefineRepository getBpmDefineRepository() {
		if (BeanUtils.isEmpty(bpmDefineRepository)) {
			bpmDefineRepository = AppUtil.getBean(BpmDefineRepository.class);
		}
		return bpmDefineRepository;
	}

	/**
	 * The command must be a BaseActionCmd, and for getBpmInst also an IbpsProcInstCmd; another
	 * ProcInstCmd implementation fails with a ClassCastException. Each phase is timed under one
	 * stopwatch ID so the log shows where the start spent its time.
	 */
	@Override
	public IBpmProcInst startProcInst(ProcInstCmd procInstCmd) {
		// A null or empty command is rejected before any stopwatch is started.
		if (BeanUtils.isEmpty(procInstCmd)) {
			throw new RuntimeException("流程实例命令对象为空！");
		}
		String step = "startProcInst";
		// A fresh ID keys the thread-local stopwatch; each stopAndStartNewLocal below closes the
		// previous segment and opens the next one under this ID.
		String stepId = UniqueIdUtil.getId();
		BpmInstPo instance = null;

		try {
			StopWatchUtil.initAndStartLocal(stepId, Level.DEBUG, step, "getBpmInst");
			// false asks for RUNNING status; for an instance ID that is not in the table,
			// getBpmInst also clears the command's instId, which decides isAdd below.
			instance = getBpmInst(procInstCmd, false);

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "baseActionCmd");

			String curUser = procInstCmd.getCurUser();
			String curUserName = procInstCmd.getCurUserName();

			BaseActionCmd baseActionCmd = (BaseActionCmd) procInstCmd;
			// Read before setInstId overwrites it. Example: no instId gives create; instId "a1"
			// found in the table gives update; instId "a1" not found was nulled by getBpmInst, so
			// a new row is created with ID "a1".
			boolean isAdd = StringUtil.isEmpty(procInstCmd.getInstId());
			baseActionCmd.setInstId(instance.getId());
			baseActionCmd.addTransitVars("processInstance", instance);
			baseActionCmd.setCurUser(curUser);
			baseActionCmd.setTenantId(procInstCmd.getTenantId());
			
			baseActionCmd.setCurUserName(curUserName);
			baseActionCmd.setFormOptions(procInstCmd.getFormOptions());
			baseActionCmd.setVersion(procInstCmd.getVersion());

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "setActionCmd");

			// Publishes the filled command through BpmnContextUtil before the start events and the
			// engine call, so listeners and engine-side code that read it from there see this
			// command.
			BpmnContextUtil.setActionCmd(baseActionCmd);

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "BpmStartEventPrev");
			// PREV listeners run before the engine is started, so the instance has no bpmnInstId
			// yet at this point.
			AppUtil.publishEvent(getBpmStartEvent(instance, baseActionCmd, AopType.PREV));						

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "addVariable");
			// These system variables are taken from the instance after the PREV listeners have
			// run, and they reach the engine together with any other variables the command already
			// holds.
			baseActionCmd.addVariable("businessKey_", instance.getBizKey());
			baseActionCmd.addVariable("subject_", instance.getSubject());
			baseActionCmd.addVariable("instanceId_", instance.getId());
			baseActionCmd.addVariable("processDefId_", instance.getProcDefId());
			baseActionCmd.addVariable("flowKey_", instance.getProcDefKey());

			String bpmnInstId = "";

			String jumpType = baseActionCmd.getJumpType();
			// With the COMMON jump type the destination is ignored and the engine starts normally.
			// Example: jumpType "common" with destination "n2" still starts at the usual first
			// node.
			if (JumpType.COMMON.getKey().equalsIgnoreCase(jumpType)) {
				StopWatchUtil.stopAndStartNewLocal(stepId, step, "natProInstService.startProcInst.0");
				bpmnInstId = natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser);
			} else {
				String destination = baseActionCmd.getDestination();
				// Blank means null, empty or only whitespace, and leads to a normal start.
				boolean isDestEmpty = StringUtil.isBlank(destination);
				// 普通提交
				if (isDestEmpty) {
					StopWatchUtil.stopAndStartNewLocal(stepId, step, "natProInstService.startProcInst.1");
					bpmnInstId = natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser);
				}
				// 跳转到指定的目标节点
				else {
					StopWatchUtil.stopAndStartNewLocal(stepId, step, "natProInstService.startProcInst.2");
					// A non-blank destination is passed as the only target node, so the engine
					// starts the instance at that node.
					bpmnInstId = natProInstService.startProcInst(instance.getBpmnDefId(), instance.getBizKey(), baseActionCmd.getVariables(), curUser, new String[] { destination });
				}
			}

			// Links the local row to the engine instance; suspend, recover and endProcInst later
			// address the engine through this value.
			instance.setBpmnInstId(bpmnInstId);

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "BpmStartEventPost");
			// POST listeners see the engine instance ID, but they run before the local row is
			// created or updated.
			AppUtil.publishEvent(getBpmStartEvent(instance, baseActionCmd, AopType.POST));					

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "bpmInstSave");

			BpmInst bpmInst = bpmInstRepository.newInstance(instance);
			// The choice follows isAdd, which was computed before the command's instId was
			// replaced with the instance ID.
			if (isAdd) {
				bpmInst.create();
			} else {
				bpmInst.update();
			}

			StopWatchUtil.stopAndStartNewLocal(stepId, step, "handlerSkipTask");

			// Runs after the row is saved, so tasks finished here already refer to an instance
			// that is stored.
			handlerSkipTask(instance, curUser, step, stepId);
		} catch (Exception e) {
			// Rethrown unchanged; the finally block still prints the stopwatch timings on failure.
			throw e;
		} finally {
			StopWatchUtil.stopAndPrintLocal(stepId, step);
		}

		return instance;
	}

	/**
	 * Runs on the startProcInstExecutor pool. Request attributes and MDC are carried in the
	 * command because the worker thread has neither; any exception is caught and becomes an inner
	 * message to the admins, so on failure the Future holds null instead of an exception.
	 */
	@Async("startProcInstExecutor")
	public Future<IBpmProcInst> startProcInstAsync(ProcInstCmd procInstCmd) {
		IBpmProcInst instance = null;
		try {
			RequestContextHolder.setRequestAttributes(procInstCmd.getServletRequestAttributes());
			LogUtil.setMDC(procInstCmd.getMDC());
			
			instance = startProcInst(procInstCmd);
		} catch (Exception e) {
			// admin.id is a comma-separated list of user IDs that receive the failure message;
			// when unset it defaults to "1". Example: "1,7" gives the receivers ["1", "7"].
			String adminIds=AppUtil.getProperty("admin.id", "1");			
			List<String> receivers=new ArrayList<String>();
			receivers.addAll(Arrays.asList(adminIds.split(",")));
			
			String title = "用户【%s】启动流程【%s】失败";
			// The definition is looked up only for the title; when none is found the flow key from
			// the command is shown instead of the definition name.
			BpmDefinePo bpmDefinition=getDefByCmd(procInstCmd);
			title = String.format(title, ContextUtil.getCurrentUserFullName(), BeanUtils.isEmpty(bpmDefinition) ? procInstCmd.getFlowKey() : bpmDefinition.getName());
			// The body collects the user, the routing fields, the business data and the full stack
			// trace, separated by full-width semicolons, so an admin can retry or diagnose the
			// start.
			StringBuilder contentBuilder = new StringBuilder();
	        contentBuilder.append(title).append("；");
	        contentBuilder.append("用户数据=>").append("CurUser=").append(procInstCmd.getCurUser()).append(",").append("CurUserName=").append(procInstCmd.getCurUserName()).append("；");
			contentBuilder.append("流程数据=>").append("JumpType=").append(procInstCmd.getJumpType()).append(",").append("ProcDefId=").append(procInstCmd.getProcDefId()).append(",").append("NodeUsers=").append(procInstCmd.getNodeUsers()).append(",").append("FlowKey=").append(procInstCmd.getFlowKey()).append(",")
					.append("DataMode=").append(procInstCmd.getDataMode()).append(",").append("Destination=").append(procInstCmd.getDestination()).append(",").append("BusinessKey=").append(procInstCmd.getBusinessKey())
					.append("；");
			contentBuilder.append("业务数据=>").append(procInstCmd.getBusData()).append("；");
			contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
			
			MessageQueueProductorUtil.send("-1", "system", MessageType.INNER.value(), receivers, null, title, contentBuilder.toString(), ContentType.PLAIN.name(), null, null);		
			
		} finally {
			// Clears the request attributes from the pooled thread so the next task run on it does
			// not see this request.
			RequestContextHolder.resetRequestAttributes();
		}
		// The proxy hands this Future to the caller; get() returns the started instance, or null
		// when the start failed.
		return new AsyncResult<IBpmProcInst>(instance);
	}

	/**
	 * Both start phases use the same event type; the AopType inside the model is what tells PREV
	 * and POST listeners apart.
	 */
	private ApplicationEvent getBpmStartEvent(BpmInstPo instance, ActionCmd actionCmd, AopType aopType) {
		return new BpmStartEvent(new BpmStartModel(instance, actionCmd, aopType));
	}

	/**
	 * BpmnContextUtil keeps the tasks recorded for an instance during the start; when none are
	 * recorded the method returns without changes.
	 */
	private void handlerSkipTask(BpmInstPo instance, String curUser, String step, String stepId) {
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "handlerSkipTask.getByInstId");
		String instId = instance.getId();
		Set<IBpmTask> set = BpmnContextUtil.getByInstId(instId);
		if (BeanUtils.isEmpty(set)) {
			return;
		}
		StopWatchUtil.stopAndStartNewLocal(stepId, step, "handlerSkipTask.clearTaskByInstId");
		// Cleared before the loop, so a later call for the same instance does not process these
		// tasks again.
		BpmnContextUtil.clearTaskByInstId(instId);
		for (IBpmTask task : set) {
			StopWatchUtil.stopAndStartNewLocal(stepId, step, "handlerSkipTask.setTaskSkip." + task.getId());
			// setTaskSkip decides the task's skip result for the current user; only tasks whose
			// result says skip are finished automatically, and the rest stay open.
			BpmUtil.setTaskSkip(task, curUser);
			if (task.getSkipResult().isSkipTask()) {
				StopWatchUtil.stopAndStartNewLocal(stepId, step, "handlerSkipTask.finishTask." + task.getId());
				BpmUtil.finishTask(task, curUser, step, stepId);
			}
		}
	}

	/**
	 * 保存流程实例主题
	 * @param instance
	 * @param procInstCmd
	 */
	private void saveSubject(BpmInstPo instance, ProcInstCmd procInstCmd) {
		// Recomputes the subject after the draft row exists, then writes it to the instance row
		// and to every task of the instance so that they match.
		IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		String subject = bpmInstRepository.getSubject(processDef, procInstCmd, instance);
		instance.setSubject(subject);
		BpmInst bpmInst = bpmInstRepository.newInstance(instance);
		bpmInst.update();	
		// The task query runs with the repository's for-update flag set; the flag is cleared right
		// after so later reads through this repository are unaffected.
		bpmTaskRepository.setForUpdate();
		List<BpmTaskPo> listTasks = bpmTaskRepository.findByInstId(instance.getId());
		bpmTaskRepository.removeForUpdate();
		for (BpmTaskPo taskPo : listTasks) {
			taskPo.setSubject(subject);
			BpmTask bpmTask = bpmTaskRepository.newInstance(taskPo);
			bpmTask.update();
		}
	}
	
	/**
	 * 通过流程命令对象创建流程实例
	 * 
	 * @param cmd
	 * @param isDraft
	 * @return
	 */
	private BpmInstPo getBpmInst(ProcInstCmd cmd, boolean isDraft) {
		// Reuses the row when the command's instId exists in the table; otherwise it builds a new
		// instance from the definition that getDefByCmd resolves. In both cases the subject, form,
		// flags, creator, create time and status are set again.
		BpmInstPo inst = null;		
		// Requires an IbpsProcInstCmd; other ProcInstCmd implementations fail here.
		IbpsProcInstCmd procInstCmd = (IbpsProcInstCmd)cmd;
		String instId = procInstCmd.getInstId();
		String curUser = procInstCmd.getCurUser();
		if (StringUtil.isNotEmpty(instId)) {
			inst = bpmInstRepository.get(instId);
		}
		// Reached when no ID was given or when the given ID has no row.
		if (inst == null) {
			BpmDefinePo bpmDefinition = getDefByCmd(procInstCmd);			
			inst = new BpmInstPo();
			if (StringUtil.isEmpty(instId)) {
				inst.setId(UniqueIdUtil.getId());
			} else {
				// Keeps the caller's ID for the new row but clears it on the command, so
				// startProcInst treats the save as a create.
				procInstCmd.setInstId(null);
				inst.setId(instId);
			}
			inst.setTypeId(bpmDefinition.getTypeId());
			inst.setProcDefId(bpmDefinition.getDefId());
			inst.setProcDefKey(bpmDefinition.getDefKey());
			inst.setBpmnDefId(bpmDefinition.getBpmnDefId());
			inst.setProcDefName(bpmDefinition.getName());
			inst.setBizKey(procInstCmd.getBusinessKey());
			// "0" marks a top-level instance without a parent.
			inst.setParentInstId("0");
			// Only a definition whose test status is "run" yields a formal instance; any other
			// status marks it as a test instance with "N".
			if (bpmDefinition.getTestStatus().equals("run")) {
				inst.setIsFormmal("Y");
			} else {
				inst.setIsFormmal("N");
			}
		}
		
		// The subject is computed again even for a reloaded row, so it follows the current
		// definition and command data.
		IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(inst.getProcDefId());
		String subject = bpmInstRepository.getSubject(processDef, procInstCmd, inst);	
		
		inst.setSubject(subject);
		// The global form type and key are copied only when the definition's extension defines a
		// global form; otherwise the existing values stay.
		BpmProcExtendDefine ext = (BpmProcExtendDefine) processDef.getBpmProcExtendDefine();
		if (BeanUtils.isNotEmpty(ext.getGlobalForm())) {
			inst.setFormType(ext.getGlobalForm().getType().value());
			inst.setFormKey(ext.getGlobalForm().getFormValue());
		}		
		inst.setIsForbidden(IBpmProcInst.FORBIDDEN_NO);		
		inst.setCreateBy(curUser);
		// A reloaded row without a formal flag defaults to "Y"; new instances always have one set
		// above.
		if (StringUtil.isEmpty(inst.getIsFormmal())) {
			inst.setIsFormmal("Y");
		}
		// The create time is reset to now on every start, including for a reloaded draft.
		inst.setCreateTime(new Date());
		inst.setStatus(isDraft ? ProcInstStatus.STATUS_DRAFT.getKey() : ProcInstStatus.STATUS_RUNNING.getKey());
		// Writes the resolved definition ID and key back to the command, so callers and listeners
		// see them even when the command identified the definition another way.
		procInstCmd.setProcDefId(inst.getProcDefId());
		procInstCmd.setFlowKey(inst.getProcDefKey());
		return inst;		
	}

	/**
	 * Resolves the definition with the precedence ProcDefId, then FlowKey, then BpmnDefId, and
	 * throws when all three are empty. Example: with both ProcDefId and FlowKey set, FlowKey is
	 * ignored. The result can be null when the repository finds nothing.
	 */
	private BpmDefinePo getDefByCmd(ProcInstCmd procInstCmd) {
		BpmDefinePo bpmDefine = null;
		if (StringUtil.isEmpty(procInstCmd.getProcDefId()) && StringUtil.isEmpty(procInstCmd.getFlowKey()) && StringUtil.isEmpty(procInstCmd.getBpmnDefId())) {
			throw new StartFlowException("没有传入流程定义ID,请传入ProcDefId,FlowKey,BpmnDefId中的任何一个");
		}
		if (StringUtil.isNotEmpty(procInstCmd.getProcDefId())) {
			bpmDefine = getBpmDefineRepository().get(procInstCmd.getProcDefId());
		} else if (StringUtil.isNotEmpty(procInstCmd.getFlowKey())) {
			bpmDefine = getBpmDefineRepository().getByDefKey(procInstCmd.getFlowKey(), false);
		} else {
			String defId = getBpmDefineRepository().getDefIdByBpmnDefId(procInstCmd.getBpmnDefId());
			bpmDefine = getBpmDefineRepository().get(defId);
		}
		return bpmDefine;
	}
	
	/**
	 * Saves an instance in DRAFT status without calling the engine: only the PREV start event is
	 * published, and the row is written twice, once here and once in saveSubject.
	 */
	public IBpmProcInst saveDraft(ProcInstCmd procInstCmd) {
		if (BeanUtils.isEmpty(procInstCmd)) {
			throw new RuntimeException("流程实例命令对象为空！");
		}
		// getProcInst with isDraft true sets the status to DRAFT, the formal flag to "N" and the
		// engine instance ID to "0".
		BpmInstPo instance = getProcInst(procInstCmd, true);
		AppUtil.publishEvent(getBpmStartEvent(instance, procInstCmd, AopType.PREV));				
		procInstCmd.addVariable("businessKey_", instance.getBizKey());
		procInstCmd.addVariable("subject_", instance.getSubject());
		procInstCmd.addVariable("instanceId_", instance.getId());
		procInstCmd.addVariable("processDefId_", instance.getProcDefId());
		procInstCmd.addVariable("flowKey_", instance.getProcDefKey());
		BpmInst bpmInst = bpmInstRepository.newInstance(instance);
		// getProcInst has already cleared instId when the given ID had no row, so that case also
		// creates a row.
		if (StringUtil.isEmpty(procInstCmd.getInstId())) {
			bpmInst.create();
		} else {
			bpmInst.update();
		}
		saveSubject(instance, procInstCmd);		
		return instance;
	}
	

	/**
	 * 通过流程命令对象创建流程实例
	 * 
	 * @param cmd
	 * @param isDraft
	 * @return
	 */
	private BpmInstPo getProcInst(ProcInstCmd cmd, boolean isDraft) {
		// Like getBpmInst, but it copies no global form and sets no forbidden flag. A new
		// non-draft instance whose definition is not "run" keeps no formal flag, and a draft
		// always gets formal flag "N" and engine ID "0".
		BpmInstPo instance = null;
		IbpsProcInstCmd processInstCmd = (IbpsProcInstCmd)cmd;
		String instId = processInstCmd.getInstId();
		String curUser = processInstCmd.getCurUser();
		if (StringUtil.isNotEmpty(instId)) {
			instance = bpmInstRepository.get(instId);
		}
		if (instance == null) {
			BpmDefinePo bpmDefinition = getDefByCmd(processInstCmd);			
			instance = new BpmInstPo();
			if (StringUtil.isEmpty(instId)) {
				instance.setId(UniqueIdUtil.getId());
			} else {
				processInstCmd.setInstId(null);
				instance.setId(instId);
			}
			instance.setTypeId(bpmDefinition.getTypeId());
			instance.setProcDefId(bpmDefinition.getDefId());
			instance.setProcDefKey(bpmDefinition.getDefKey());
			instance.setBpmnDefId(bpmDefinition.getBpmnDefId());
			instance.setProcDefName(bpmDefinition.getName());
			instance.setBizKey(processInstCmd.getBusinessKey());
			instance.setParentInstId("0");
			if (bpmDefinition.getTestStatus().equals("run")) {
				instance.setIsFormmal("Y");
			}
		}
		
		IBpmProcDefine<IBpmProcExtendDefine> processDef = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		String subject = bpmInstRepository.getSubject(processDef, processInstCmd, instance);	
		instance.setSubject(subject);
		instance.setCreateBy(curUser);
		instance.setCreateTime(new Date());
		if (isDraft) {
			instance.setStatus(ProcInstStatus.STATUS_DRAFT.getKey());
			instance.setIsFormmal("N");
			instance.setBpmnInstId("0");
		} else {
			instance.setStatus(ProcInstStatus.STATUS_RUNNING.getKey());
		}
		processInstCmd.setProcDefId(instance.getProcDefId());
		processInstCmd.setFlowKey(instance.getProcDefKey());
		return instance;		
	}

	/**
	 * 启动草稿流程实例
	 * @param procInst 草稿实例
	 * @param variables 流程变量
	 * @return 流程实例
	 */
	public IBpmProcInst startDraftProcInst(IBpmProcInst procInst, Map<String, Object> variables) {

		// Rejects a null or empty instance before its status is checked.
		if (BeanUtils.isEmpty(procInst)) {
			throw new RuntimeException("流程实例为空！");
		}

		String instId = procInst.getId();

		// Only an instance in DRAFT status can be started; one that is running, suspended or ended
		// fails here.
		if (!ProcInstStatus.STATUS_DRAFT.getKey().equals(procInst.getStatus())) {
			throw new StartFlowException("启动流程失败,此实例已经启动");
		}

		// The new command carries only the draft ID and the variables, so getBpmInst finds the
		// draft row by ID and startProcInst updates it instead of creating a new row.
		IbpsProcInstCmd processInstCmd = new IbpsProcInstCmd();
		processInstCmd.setInstId(instId);
		// Null or empty variables leave the new command's own variables in place.
		if (BeanUtils.isNotEmpty(variables)) {
			processInstCmd.setVariables(variables);
		}

		return startProcInst(processInstCmd);
	}

	/**
	 * Unlike startProcInstAsync, it copies no request attributes or MDC and catches nothing, so a
	 * failure reaches the caller through the Future's get().
	 */
	@Async("startProcInstExecutor")
	public Future<IBpmProcInst> startDraftProcInstAsync(IBpmProcInst procInst, Map<String, Object> variables) {
		IBpmProcInst instance = startDraftProcInst(procInst, variables);
		return new AsyncResult<IBpmProcInst>(instance);
	}

	/**
	 * Widens the entity list to the interface type; a null or empty input gives an empty,
	 * modifiable list.
	 */
	private List<IBpmProcInst> trans(List<BpmInstPo> instList) {
		List<IBpmProcInst> result = new ArrayList<IBpmProcInst>();
		if (BeanUtils.isNotEmpty(instList)) {
			for (BpmInstPo po : instList) {
				result.add(po);
			}
		}
		return result;
	}

	/**
	 * An empty user ID returns an immutable empty list without querying; the overloads below
	 * follow the same rule and differ only in paging by Page or by QueryFilter.
	 */
	public List<IBpmProcInst> getProcInstByUser(String userId) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.findByUserId(userId);
		return trans(instList);
	}

	public List<IBpmProcInst> getProcInstByUser(String userId, Page page) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryByUserId(userId, page);
		return trans(instList);
	}

	public List<IBpmProcInst> getProcInstByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryByUserId(userId, queryFilter);
		return trans(instList);
	}

	/**
	 * Uses the repository's "attend" queries instead of the user queries; an empty user ID again
	 * gives an empty list.
	 */
	public List<IBpmProcInst> getAttendProcInstByUserId(String userId) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.findByAttendUserId(userId);
		return trans(instList);
	}

	public List<IBpmProcInst> getAttendProcInstByUser(String userId, Page page) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryByAttendUserId(userId, page);
		return trans(instList);
	}

	public List<IBpmProcInst> getAttendProcInstByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryByAttendUserId(userId, queryFilter);
		return trans(instList);
	}

	/**
	 * Draft instances of the user, filtered by queryFilter; an empty user ID returns an empty
	 * list.
	 */
	public List<IBpmProcInst> getDraftByUser(String userId, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			return Collections.emptyList();
		}
		List<BpmInstPo> instList = bpmInstRepository.queryDrafts(userId, queryFilter);
		return trans(instList);
	}

	/**
	 * Applies no user restriction; the filter alone decides which instances are returned.
	 */
	public List<IBpmProcInst> getAll(QueryFilter queryFilter) {
		List<BpmInstPo> instList = bpmInstRepository.query(queryFilter);
		return trans(instList);
	}

	/**
	 * Removes the instance with the given ID from both the live and the history tables without
	 * touching the engine, and returns true whenever the ID is not empty.
	 */
	public boolean delProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		BpmInst bpmInst = bpmInstRepository.newInstance();
		bpmInst.remove(processInstId);

		BpmInstHis bpmInstHis = bpmInstHisRepository.newInstance();
		bpmInstHis.remove(processInstId);

		return true;
	}

	/**
	 * Shortcut that suspends the engine instance first and records no cause.
	 */
	@Override
	public boolean suspendProcInst(String processInstId) {
		return suspendProcInst(processInstId, false, "");
	}

	/**
	 * Shortcut that activates the engine instance first and records no cause.
	 */
	@Override
	public boolean recoverProcInst(String processInstId) {
		return recoverProcInst(processInstId, false, "");
	}

	/**
	 * processInstId is the engine instance ID, not the local row ID. already=true means the engine
	 * instance is already suspended, so only the local instance and task rows are updated.
	 */
	@Override
	public boolean suspendProcInst(String processInstId, boolean already, String cause) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		if (!already) {
			natProInstService.suspendProcInstById(processInstId);
		}
		BpmInst bpmInst = bpmInstRepository.newInstance();
		// Both status updates record the current user and the cause, and they find the rows
		// through the engine instance ID.
		bpmInst.updateStatusByBpmnInstanceId(processInstId, ProcInstStatus.STATUS_SUSPEND.getKey(), context.getCurrentUserId(), cause);

		BpmTask bpmTask = bpmTaskRepository.newInstance();
		bpmTask.updateStatusByBpmnInstanceId(processInstId, BpmTaskPo.SUSPEND, context.getCurrentUserId(), cause);


		return true;
	}

	@Override
	public boolean recoverProcInst(String processInstId, boolean already, String cause) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		if (!already) {
			natProInstService.activateProcInstById(processInstId);
		}
		BpmInst bpmInst = bpmInstRepository.newInstance();
		bpmInst.updateStatusByBpmnInstanceId(processInstId, ProcInstStatus.STATUS_RUNNING.getKey(), context.getCurrentUserId(), cause);

		BpmTask bpmTask = bpmTaskRepository.newInstance();
		bpmTask.updateStatusByBpmnInstanceId(processInstId, BpmTaskPo.UNSUSPEND, context.getCurrentUserId(), cause);
		return true;
	}

	/**
	 * taskIds are task IDs separated by commas, not instance IDs. The "foreach" mode runs on the
	 * caller's thread and stops at the first failure. Any value other than foreach or executor
	 * processes nothing but still returns true.
	 */
	public boolean batchSuspendProcInst(String taskIds) {
		if (StringUtil.isEmpty(taskIds)) {
			throw new RuntimeException("流程实例挂起失败，任务ID为空！");
		}
		String[] ids = StringUtil.split(taskIds, ",");

		String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");

		if ("foreach".equalsIgnoreCase(batchType)) {
			for (String taskId : ids) {
				suspendProcInstInner(taskId);
			}
		} else if ("executor".equalsIgnoreCase(batchType)) {
			suspendProcInstExecutor(ids);
		}
		return true;
	}


	/**
	 * Runs one suspend job per task, or one per countersign group in merge mode, on a pool, and
	 * collects the failures. It waits for all jobs and only then throws one BaseException carrying
	 * every message.
	 */
	private void suspendProcInstExecutor(String[] ids) {
		if (BeanUtils.isEmpty(ids)) {
			return;
		}

		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner(",");

		try {
			String name = "suspendProcInst";

			executorService = ExecutorServiceFactory.createFixedExecutorService(
					new ICalculateThreadSize() {
						public int calculate() {
							// Pool size is the ceiling of IDs per threadWorkCount(), capped at
							// maxThreadSize(). Example: if threadWorkCount() were 10, then 25 IDs
							// give 2 + 1 = 3 threads.
							int maxWorkCount = ids.length;
							int workers = maxWorkCount / CalculateThreadSizeUtil.threadWorkCount();
							int remainder = maxWorkCount % CalculateThreadSizeUtil.threadWorkCount();
							int calculateWorkers = workers + (remainder > 0 ? 1 : 0);
							return Math.min(calculateWorkers, CalculateThreadSizeUtil.maxThreadSize());
						}
					}
			);

			String batchThreadType = AppUtil.getProperty("bpm.task.batch.thread.type", "temporary");

			// The "shared512" and "shared1024" settings replace the sized pool with a shared one;
			// the default "temporary" keeps the pool sized above.
			if ("shared512".equalsIgnoreCase(batchThreadType)) {
				executorService = ExecutorServiceFactory.getShared512ExecutorService();
			} else if ("shared1024".equalsIgnoreCase(batchThreadType)) {
				executorService = ExecutorServiceFactory.getShared1024ExecutorService();
			}

			executor = new MultiTaskExecutor(name, executorService);

			// Captured on the calling thread, because the workers have their own thread-local
			// state and must restore these values before they run.
			String token = ContextUtil.getCurrentAccessToken();
			RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			Map<String, String> mdcMap = LogUtil.getMDC();

			Map<String, List<String>> signTaskSet = new LinkedHashMap<String, List<String>>();
			// 校验并设置会签任务
			BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);

			boolean hasTask = false;

			for (String taskId : ids) {

				// Tasks that belong to a countersign group are skipped here; with the default
				// "tip" setting they are not run at all.
				if (!BpmUtil.isBatchSign(signTaskSet, taskId)) {
					hasTask = true;
					// Each job is keyed by its task ID and returns its exception instead of
					// throwing, so getResults shows each task's outcome, with null meaning
					// success.
					executor.addTask(taskId, new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "suspendProcInst";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################suspendProcInst.inner.{}", taskId);
								}
								String id = UniqueIdUtil.getId();
								String taskName = "suspendProcInst." + taskId;
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);
								// Restores the caller's tenant and request context on the worker;
								// the finally block clears both so a pooled thread does not carry
								// them into its next job.
								TenantContext.setTenantToken(token);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);
								suspendProcInstInner(taskId);
							} catch (Exception e1) {
								return e1;
							} finally {
								StopWatchUtil.stopAndPrintAndClean(step);
								RequestContextHolder.resetRequestAttributes();
								TenantContext.clearTenantToken();
							}
							return null;
						}

					});
				}
			}

			String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
			// 如果合并会签
			if ("merge".equals(batchSign)) {

				Set<Map.Entry<String, List<String>>> entryEntries = signTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> it = entryEntries.iterator();
				while (it.hasNext()) {
					hasTask = true;
					List<String> values = it.next().getValue();
					executor.addTask(values.toString(), new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "suspendProcInst";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################suspendProcInst.inner.{}", values.toArray());
								}
								String id = UniqueIdUtil.getId();
								String taskName = "suspendProcInst." + values.toString();
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);
								TenantContext.setTenantToken(token);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);
								for (String taskId : values) {
									suspendProcInstInner(taskId);
								}
							} catch (Exception e1) {
								return e1;
							} finally {
								StopWatchUtil.stopAndPrintAndClean(step);
								RequestContextHolder.resetRequestAttributes();
								TenantContext.clearTenantToken();
							}
							return null;
						}

					});
				}
			}

			// When nothing was queued, for example when every ID belongs to a group and the mode
			// is not merge, the executor is never started.
			if (hasTask) {
				executor.start();

				executor.waitForTasks();

				Map<String, Exception> results = executor.getResults();
				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}
				// Null values are successful jobs; each failure is logged with its stack trace,
				// and its message is added to the joined error text.
				results.forEach((k, v) -> {
					if (null != v) {
						if (logger.isErrorEnabled()) {
							logger.error("{}", v.getMessage(), v);
						}
						errorJoiner.add(v.getMessage());
					}
				});
			}

			// Thrown only after all jobs have finished. The workers run on other threads, so their
			// changes are not part of the caller's transaction and this exception does not undo
			// them.
			if (errorJoiner.length() > 0) {
				throw new BaseException(errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	/**
	 * Resolves the task to its engine instance ID and suspends that instance; a missing task or an
	 * empty ID fails, and any suspend failure is replaced by a generic message without its cause.
	 */
	private void suspendProcInstInner(String taskId) {
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(task)) {
			throw new RuntimeException("流程实例挂起失败，任务为空！");
		}
		String processInstId = task.getBpmnInstId();
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		try {
			suspendProcInst(processInstId);
		} catch (Exception e) {
			throw new RuntimeException("流程实例挂起失败！");
		}
	}

	/**
	 * Same dispatch as batchSuspendProcInst, but it recovers the instances: foreach stops at the
	 * first failure, and an unknown mode does nothing and still returns true.
	 */
	public boolean batchRecoverProcInst(String taskIds) {
		if (StringUtil.isEmpty(taskIds)) {
			throw new RuntimeException("流程实例恢复失败，任务ID为空！");
		}
		String[] ids = StringUtil.split(taskIds, ",");

		String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");

		if ("foreach".equalsIgnoreCase(batchType)) {
			for (String taskId : ids) {
				recoverProcInstInner(taskId);
			}
		} else if ("executor".equalsIgnoreCase(batchType)) {
			recoverProcInstExecutor(ids);
		}

		return true;
	}

	/**
	 * Same pool sizing, countersign grouping and error joining as suspendProcInstExecutor, but
	 * each worker also installs the access token in ContextUtil and clears all ContextUtil state
	 * when it is done.
	 */
	private void recoverProcInstExecutor(String[] ids) {
		if (BeanUtils.isEmpty(ids)) {
			return;
		}

		ExecutorService executorService = null;
		MultiTaskExecutor executor = null;
		StringJoiner errorJoiner = new StringJoiner(",");

		try {
			String name = "recoverProcInst";

			executorService = ExecutorServiceFactory.createFixedExecutorService(
					new ICalculateThreadSize() {
						public int calculate() {
							int maxWorkCount = ids.length;
							int workers = maxWorkCount / CalculateThreadSizeUtil.threadWorkCount();
							int remainder = maxWorkCount % CalculateThreadSizeUtil.threadWorkCount();
							int calculateWorkers = workers + (remainder > 0 ? 1 : 0);
							return Math.min(calculateWorkers, CalculateThreadSizeUtil.maxThreadSize());
						}
					}
			);

			String batchThreadType = AppUtil.getProperty("bpm.task.batch.thread.type", "temporary");

			if ("shared512".equalsIgnoreCase(batchThreadType)) {
				executorService = ExecutorServiceFactory.getShared512ExecutorService();
			} else if ("shared1024".equalsIgnoreCase(batchThreadType)) {
				executorService = ExecutorServiceFactory.getShared1024ExecutorService();
			}

			executor = new MultiTaskExecutor(name, executorService);

			String token = ContextUtil.getCurrentAccessToken();
			RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
			Map<String, String> mdcMap = LogUtil.getMDC();

			Map<String, List<String>> signTaskSet = new LinkedHashMap<String, List<String>>();
			// 校验并设置会签任务
			BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);

			boolean hasTask = false;

			for (String taskId : ids) {

				if (!BpmUtil.isBatchSign(signTaskSet, taskId)) {
					hasTask = true;
					executor.addTask(taskId, new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "recoverProcInst";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################recoverProcInst.inner.{}", taskId);
								}
								String id = UniqueIdUtil.getId();
								String taskName = "recoverProcInst." + taskId;
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);
								TenantContext.setTenantToken(token);
								// Sets the token in both contexts, so code that reads it through
								// ContextUtil on this thread sees the caller's token.
								ContextUtil.setCurrentAccessToken(token);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);
								recoverProcInstInner(taskId);
							} catch (Exception e1) {
								return e1;
							} finally {
								StopWatchUtil.stopAndPrintAndClean(step);
								RequestContextHolder.resetRequestAttributes();
								TenantContext.clearTenantToken();
								// Clears everything ContextUtil holds on the pooled thread,
								// including the token set above.
								ContextUtil.cleanAll();
							}
							return null;
						}

					});
				}
			}

			String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
			// 如果合并会签
			if ("merge".equals(batchSign)) {

				Set<Map.Entry<String, List<String>>> entryEntries = signTaskSet.entrySet();
				Iterator<Map.Entry<String, List<String>>> it = entryEntries.iterator();
				while (it.hasNext()) {
					hasTask = true;
					// One job per countersign group in merge mode, keyed by the group's list text;
					// its tasks are recovered one after another.
					List<String> values = it.next().getValue();
					executor.addTask(values.toString(), new Callable<Exception>() {
						@Override
						public Exception call() throws Exception {
							String step = "recoverProcInst";
							try {
								if (logger.isDebugEnabled()) {
									logger.debug("########################recoverProcInst.inner.{}", values.toString());
								}
								String id = UniqueIdUtil.getId();
								String taskName = "recoverProcInst." + values.toString();
								StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);
								TenantContext.setTenantToken(token);
								ContextUtil.setCurrentAccessToken(token);
								RequestContextHolder.setRequestAttributes(requestAttributes);
								LogUtil.setMDC(mdcMap);
								for (String taskId : values) {
									recoverProcInstInner(taskId);
								}
							} catch (Exception e1) {
								return e1;
							} finally {
								StopWatchUtil.stopAndPrintAndClean(step);
								RequestContextHolder.resetRequestAttributes();
								TenantContext.clearTenantToken();
								ContextUtil.cleanAll();
							}
							return null;
						}

					});
				}
			}

			if (hasTask) {
				executor.start();

				executor.waitForTasks();

				Map<String, Exception> results = executor.getResults();
				if (logger.isDebugEnabled()) {
					logger.debug("executor results => {}", results);
				}
				results.forEach((k, v) -> {
					if (null != v) {
						if (logger.isErrorEnabled()) {
							logger.error("{}", v.getMessage(), v);
						}
						errorJoiner.add(v.getMessage());
					}
				});
			}

			// Validation messages from batchSignValid also end up here, so a rejected group fails
			// the batch even when every job succeeded.
			if (errorJoiner.length() > 0) {
				throw new BaseException(errorJoiner.toString());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			executor = null;
			executorService = null;
		}
	}

	/**
	 * Resolves the task to its engine instance ID and recovers that instance; as with suspending,
	 * failures are reported with a generic message that drops the original cause.
	 */
	private void recoverProcInstInner(String taskId) {
		BpmTaskPo task = bpmTaskRepository.get(taskId);
		if (BeanUtils.isEmpty(task)) {
			throw new RuntimeException("流程实例恢复失败，任务为空！");
		}
		String processInstId = task.getBpmnInstId();
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		try {
			recoverProcInst(processInstId);
		} catch (Exception e) {
			throw new RuntimeException("流程实例恢复失败！");
		}
	}

	/**
	 * Unlike suspendProcInst, the ID here is the local row ID; it fails when the ID is empty or
	 * has no row, and otherwise compares the stored status with SUSPEND.
	 */
	@Override
	public boolean isSuspendByInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		BpmInstPo inst = bpmInstRepository.get(processInstId);
		if (BeanUtils.isEmpty(inst)) {
			throw new RuntimeException("流程实例不存在！");
		}
		return ProcInstStatus.STATUS_SUSPEND.getKey().equals(inst.getStatus());
	}

	/**
	 * Takes the local row ID. The order is: mark ended, delete the related tasks, save the row,
	 * archive and then delete the approvals, copy the instance to history and delete it, and
	 * finally end the engine instance through the stored bpmnInstId.
	 */
	public boolean endProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		BpmInstPo inst = bpmInstRepository.get(processInstId);
		inst.setStatus(ProcInstStatus.STATUS_END.getKey());
		// Duration is measured in milliseconds from the stored create time to now.
		inst.setDuration(getDuration(inst.getCreateTime()));
		inst.setResultType("ebdProcess");
		inst.setEndTime(new Date());

		// 删除流程实例相关的任务记录
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(processInstId);
		BpmTask bpmTask = bpmTaskRepository.newInstance();
		bpmTask.delByRelateTaskId(tasks);

		BpmInst bpmInst = bpmInstRepository.newInstance(inst);
		// Saved before createHistory and delete, so the end status, duration and end time are in
		// the row before it leaves the live table.
		bpmInst.update();

		BpmApprove bpmApprove = bpmApproveRepository.newInstance();
		bpmApprove.archiveHistory(processInstId);
		bpmApprove.delByInstId(processInstId);

		bpmInst.createHistory(processInstId);
		bpmInst.delete(processInstId);
		natProInstService.endProcInst(inst.getBpmnInstId());
		return true;
	}

	/**
	 * Milliseconds from createTime to now. Example: created 10:00:00 and ended 10:01:30 gives
	 * 90000.
	 */
	private Long getDuration(Date createTime) {
		return new Date().getTime() - createTime.getTime();
	}

	/**
	 * Looks up the row by its local ID; an empty ID throws before any query.
	 */
	@Override
	public IBpmProcInst getProcInst(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		return bpmInstRepository.get(processInstId);
	}

	/**
	 * Takes the engine instance ID and searches the live table first, then history, so ended
	 * instances are found as well.
	 */
	@Override
	public IBpmProcInst getProcInstByBpmnInst(String bpmnInstId) {
		if (StringUtil.isEmpty(bpmnInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		BpmInstPo bpmInstPo = bpmInstRepository.getByInstId(bpmnInstId);
		if (BeanUtils.isEmpty(bpmInstPo)) // 如果流程实例为空,去流程实例历史表中去查
		{
			bpmInstPo = bpmInstRepository.getHistoryByInstId(bpmnInstId);
		}
		return bpmInstPo;
	}

	/**
	 * Unlike getProcInstByUser, an empty user ID or group list throws instead of returning an
	 * empty list; the overloads add paging by Page or by QueryFilter.
	 */
	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList) {
		if (StringUtil.isEmpty(userId)) {
			throw new RuntimeException("用户ID为空！");
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new RuntimeException("用户组ID列表为空！");
		}
		List<BpmInstPo> rs = bpmInstRepository.findByUserIdGroupList(userId, groupList);
		return trans(rs);
	}

	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList, Page page) {
		if (StringUtil.isEmpty(userId)) {
			throw new RuntimeException("用户ID为空！");
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new RuntimeException("用户组ID列表为空！");
		}
		List<BpmInstPo> rs = bpmInstRepository.queryByUserIdGroupList(userId, groupList, page);
		return trans(rs);
	}

	public List<IBpmProcInst> getByTaskUser(String userId, List<String> groupList, QueryFilter queryFilter) {
		if (StringUtil.isEmpty(userId)) {
			throw new RuntimeException("用户ID为空！");
		}
		if (BeanUtils.isEmpty(groupList)) {
			throw new RuntimeException("用户组ID列表为空！");
		}
		List<BpmInstPo> rs = bpmInstRepository.queryByUserIdGroupList(userId, groupList, queryFilter);
		return trans(rs);
	}

	/**
	 * Delegates to the repository's removal of test instances for the definition key; an empty key
	 * throws.
	 */
	public void delTestInstByDefKey(String defKey) {
		if (StringUtil.isEmpty(defKey)) {
			throw new RuntimeException("流程定义key为空！");
		}
		BpmInst bpmInst = bpmInstRepository.newInstance();
		bpmInst.removeTestInstByDefKey(defKey);
	}

	public ResultMessage revokeInst(String instanceId, String informType, String cause, String curUser) {
		if (StringUtil.isEmpty(instanceId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		return null;
	}

	/**
	 * Returns the node definitions that have approval records with an auditor, ignoring records
	 * whose node is no longer in the definition.
	 */
	public List<IBpmNodeDefine> findApprovalNodes(String processInstId) {
		if (StringUtil.isEmpty(processInstId)) {
			throw new RuntimeException("流程实例ID为空！");
		}
		List<BpmApprovePo> approvals = bpmApproveRepository.getByInstId(processInstId);
		if (BeanUtils.isEmpty(approvals)) {
			return Collections.emptyList();
		}
		List<IBpmNodeDefine> result = new ArrayList<IBpmNodeDefine>();
		IBpmNodeDefine node = null;
		for (BpmApprovePo po : approvals) {
			if (StringUtil.isEmpty(po.getAuditor())) {
				continue;
			}
			node = bpmDefineReader.getNode(po.getProcDefId(), po.getTaskKey());
			if (BeanUtils.isEmpty(node)) {
				continue;
			}
			// The remove-then-add step keeps each node once, at the position of its last approval.
			// It relies on the node's equals. Example: approvals at A, B, A give [B, A].
			result.remove(node);
			result.add(node);
		}
		return result;
	}
	
	/**
	 * Searches the live instance by business key first, then history, and throws only when neither
	 * has it.
	 */
	public IBpmProcInst getInfoByBizKey(String bizKey){
		if(StringUtil.isEmpty(bizKey)){
			throw new RuntimeException("业务主键为空！");
		}
		IBpmProcInst instHis = bpmInstRepository.getInfoByBizKey(bizKey);
		if(BeanUtils.isEmpty(instHis)){
			instHis = bpmInstRepository.getHistoryByBizKey(bizKey);
			if (BeanUtils.isEmpty(instHis)) {
				throw new RuntimeException("查找的流程实例数据为空,请联系管理员确认相关数据！");
			}
			return instHis;
		}
		return instHis;
	}
	
	/**
	 * Passes both keys through without validation; the result is whatever the repository returns
	 * for the pair.
	 */
	public IBpmProcInst getByDefKeyBizKey(String defKey,String bizKey){
		return bpmInstRepository.getByDefKeyBizKey(defKey, bizKey);
	}
	
	/**
	 * Returns the draft list's toString text, not structured data, so callers only get the list
	 * and entity string form.
	 */
	public String queryDrafts(String userId, QueryFilter queryFilter){
		List<BpmInstPo> list=bpmInstRepository.queryDrafts(userId,queryFilter);
		return list.toString();
	}
	/**
	 * Same string form as queryDrafts, over the repository's completed-instance query for the
	 * user.
	 */
	public String queryCompleted(String userId, QueryFilter queryFilter){
		List<BpmInstPo> list=bpmInstRepository.queryCompleted(userId,queryFilter);
		return list.toString();
	}
	/**
	 * Same string form, over the repository's request query for the user.
	 */
	public String queryRequest(String userId, QueryFilter queryFilter){
		List<BpmInstPo> list=bpmInstRepository.queryRequest(userId,queryFilter);
		return list.toString();
	}
	/**
	 * Same string form, over the repository's handled query for the user.
	 */
	public String queryHandled(String userId, QueryFilter queryFilter){
		List<BpmInstPo> list=bpmInstRepository.queryHandled(userId,queryFilter);
		return list.toString();
	}
	/**
	 * Same string form, over the repository's end-handled query for the user.
	 */
	public String queryEndHandled(String userId, QueryFilter queryFilter){
		List<BpmInstPo> list=bpmInstRepository.queryEndHandled(userId,queryFilter);
		return list.toString();
	}

}
