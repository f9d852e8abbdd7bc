/*
 * Runs workflow task actions such as approve or reject, singly or in batches. A single finish
 * checks that the instance is not suspended and the task is not locked, flags non-candidates as
 * interposing, stores the command in the BPMN context and runs the action handler between PREV and
 * POST DoNextEvents. After that it updates approval statistics and adjusts multi-instance rejects.
 * Batches split comma-separated task ids, fill each command with business data and a data-save
 * mode from the form type, and reuse that single finish path, either in a loop or on a thread
 * pool. Async variants rebuild request attributes and MDC on the worker thread, and on failure
 * they message configured admins instead of throwing.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.PermissionException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.executor.CalculateThreadSizeUtil;
import com.lc.ibps.base.framework.executor.ExecutorServiceFactory;
import com.lc.ibps.base.framework.executor.ICalculateThreadSize;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.AopType;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.DoNextEvent;
import com.lc.ibps.bpmn.api.event.DoNextModel;
import com.lc.ibps.bpmn.api.exception.LockedTaskException;
import com.lc.ibps.bpmn.api.exception.NoTaskException;
import com.lc.ibps.bpmn.api.exception.NoTaskUserException;
import com.lc.ibps.bpmn.api.exception.SuspendException;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.factory.BpmPluginSessionFactory;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.api.plugin.task.TaskActionHandlerConfig;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmFormService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;
import com.lc.ibps.bpmn.utils.BpmExecUtil;
import com.lc.ibps.bpmn.utils.BpmPermissionUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.Arrays;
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

import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.javax.el.ELException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 流程任务操作执行服务类
 *
 */
@Transactional
public class BpmTaskActionServiceImpl implements BpmTaskActionService {

    /**
     * Used only by the batch executor path, for per-task debug lines and for logging each
     * collected task exception.
     */
    private final static Logger logger = LoggerFactory.getLogger(BpmTaskActionServiceImpl.class);

    /**
     * Serves the lock and candidate checks, loads task rows for batches, and creates the task
     * domain objects used by create and remove.
     */
    @Resource
    private BpmTaskRepository bpmTaskRepository;

    /**
     * Turns a task id into the engine delegate task that the plugin session is built from.
     */
    @Resource
    private NatTaskService natTaskService;

    @Resource
    private BpmPluginSessionFactory bpmPluginSessionFactory;

    /**
     * Looks up both the handler and its definition by the command's action name.
     */
    @Resource
    private TaskActionHandlerConfig taskActionHandlerConfig;

    /**
     * Used for the suspension check and to load the process instance, both by BPMN instance id and
     * by process instance id.
     */
    @Resource
    private BpmProcInstService bpmInstService;

    @Autowired
    private IPartyUserService partyUserService;

    /**
     * Keeps the approver statistics that are updated after each successful action.
     */
    @Resource
    private BpmCommonStatmentService bpmCommonStatmentService;

    /**
     * Reads the process definition, whose global form type decides the data-save mode in batch
     * handling.
     */
    @Resource
    private IBpmDefineReader bpmDefineReader;

    /**
     * Loads the business object data of an instance, which becomes the command's busData.
     */
    @Resource
    private BpmBoService bpmBoService;

    /**
     * Fills form options into the command when the global form is an inner form.
     */
    @Resource
    private BpmFormService bpmFormService;

    /**
     * Finishes one task by running its action handler. The command must be an IbpsTaskFinishCmd,
     * and its instance id must already be set, because the context is stored, read back and
     * cleared by that id. On success it returns true; every failure leaves as a BaseException.
     */
    @Override
    public boolean finishTask(TaskFinishCmd taskCmd) {
        // The cast comes before the try, so a command of another type fails with a plain
        // ClassCastException rather than a wrapped one.
        IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) taskCmd;

        // Each call gets its own stopwatch id. Every stopAndStartNewLocal below closes the
        // previous named stage and opens the next, so the finally block prints a time for each
        // stage.
        String id = UniqueIdUtil.getId();
        String step = "stop watch finishTask";
        StopWatchUtil.initAndStartLocal(id, Level.DEBUG, step, "isSuspendByInst");
        try {
            // 检测流程实例是否已挂起
            boolean isSuspend = bpmInstService.isSuspendByInst(cmd.getInstId());
            // A suspended instance is rejected before any lock or candidate check runs.
            if (isSuspend) {
                throw new SuspendException("流程实例已挂起，请恢复流程实例再办理任务！");
            }

            // 任务超级用户处理权限
            if (!cmd.isSuperUser()) {
                // Super users skip the lock check entirely.
                StopWatchUtil.stopAndStartNewLocal(id, step, "isLockByUserId");
                // 判断任务是否被锁定
                String lockUser = bpmTaskRepository.isLockByUserId(cmd.getTaskId(), cmd.getCurUser());
                // A non-empty user id from the lock query means the task is locked. The lock
                // holder's full name goes into the message, with a placeholder when the user
                // record is empty.
                if (StringUtil.isNotEmpty(lockUser)) {
                    StopWatchUtil.stopAndStartNewLocal(id, step, "partyUserService.get");
                    APIResult<PartyUserPo> userResult = partyUserService.get(lockUser);
                    if (userResult.isSuccess()) {
                        String userName = BeanUtils.isEmpty(userResult.getData()) ? "未知" : userResult.getData().getFullname();
                        throw new LockedTaskException("任务已被【" + userName + "】锁定！");
                    } else {
                        // If the lookup of the lock holder itself fails, its cause is thrown
                        // instead of the lock message.
                        throw new BaseException(userResult.getCause());
                    }
                }
            }

            // 是否代办人
            StopWatchUtil.stopAndStartNewLocal(id, step, "isCandidate");
            // A user who is not a candidate is not rejected here. The action goes on, but the
            // command is flagged as an interpose.
            if (!bpmTaskRepository.isCandidate(cmd.getCurUser(), cmd.getTaskId())) {
                cmd.setIsInterpose(true);
            }

            // 设置参数
            StopWatchUtil.stopAndStartNewLocal(id, step, "setActionCmd");
            // Stores the command in the thread's BPMN context. This must happen before the events
            // and the handler, which read it from there, and before the getActionCmd call further
            // down.
            BpmnContextUtil.setActionCmd(cmd);

            // 执行动作
            // 分配任务后下一步节点执行人输出变量。
            StopWatchUtil.stopAndStartNewLocal(id, step, "getTransitVars");
            // Expects a transit variable under "bpmTask_". When its task id is zero or empty, task
            // stays null and the plugin session is built without a delegate task.
            IBpmTask bpmTask = cmd.getTransitVars("bpmTask_");
            BpmDelegateTask task = null;
            if (!StringValidator.isZeroEmpty(bpmTask.getTaskId())) {
                StopWatchUtil.stopAndStartNewLocal(id, step, "getByTaskId");
                task = natTaskService.getByTaskId(bpmTask.getTaskId());
            }

            // 前置事件通知
            StopWatchUtil.stopAndStartNewLocal(id, step, "publicDoNextEvent.prev");
            // Listeners get the same command twice: once as PREV before the handler runs and once
            // as POST after it returns.
            AppUtil.publishEvent(getDoNextEvent(cmd, AopType.PREV));

            StopWatchUtil.stopAndStartNewLocal(id, step, "buildTaskActionPluginSession");
            TaskActionPluginSession taskActionPluginSession = bpmPluginSessionFactory.buildTaskActionPluginSession(task, taskCmd);

            StopWatchUtil.stopAndStartNewLocal(id, step, "getTaskActionHandler");
            ITaskActionHandler handler = taskActionHandlerConfig.getTaskActionHandler(taskCmd.getActionName());
            StopWatchUtil.stopAndStartNewLocal(id, step, "getTaskActionHandlerDef");
            ITaskActionHandlerDefine def = taskActionHandlerConfig.getTaskActionHandlerDef(taskCmd.getActionName());
            StopWatchUtil.stopAndStartNewLocal(id, step, "execute");
            // The handler does the actual engine work. Its boolean result is checked only after
            // the POST event has been published and the context cleared.
            boolean result = handler.execute(taskActionPluginSession, def);

            // 后置事件通知
            StopWatchUtil.stopAndStartNewLocal(id, step, "publicDoNextEvent.post");
            AppUtil.publishEvent(getDoNextEvent(cmd, AopType.POST));

            // 清空任务
            StopWatchUtil.stopAndStartNewLocal(id, step, "clearTaskByInstId");
            // Runs before the false-result check, so a false result still clears this instance's
            // task context. An exception thrown by the handler skips both POST and this step.
            BpmnContextUtil.clearTaskByInstId(taskCmd.getInstId());

            // 动作执行返回false，回滚事务及其它处理。
            if (!result) {
                // This exception is caught below. Its cause is null, so it falls to the last
                // branch and is wrapped once more in BaseException.
                throw new BaseException("任务办理失败");
            }

            // 【审批人业务统计】 更新审批次数
            StopWatchUtil.stopAndStartNewLocal(id, step, "updataTimes");
            // Approval counts change only for actions whose handler returned true.
            bpmCommonStatmentService.updateTimes(cmd.getApprovalOpinion(), cmd.getCurUser(), cmd.getActionName());

            // 多实例驳回任务处理
            StopWatchUtil.stopAndStartNewLocal(id, step, "getActionCmd.1");
            // Reads the command back from the context by instance id, so transit variables added
            // during the handler, such as rejectAfterExecutionId, can be seen.
            ActionCmd actionCmd = BpmnContextUtil.getActionCmd(cmd.getInstId());

            StopWatchUtil.stopAndStartNewLocal(id, step, "getTransitVars.1");
            Object rejectAfterExecutionId = actionCmd.getTransitVars("rejectAfterExecutionId");
            // Both null and an empty string skip the multi-instance reject adjustment.
            if (rejectAfterExecutionId != null && StringUtil.isNotEmpty(rejectAfterExecutionId.toString())) {
                StopWatchUtil.stopAndStartNewLocal(id, step, "multipleInstancesRejectAdjust");
                BpmExecUtil.multipleInstancesRejectAdjust(rejectAfterExecutionId.toString());
            }
        } catch (Exception e) {
            // Unwraps exactly one chain: exception, then ActivitiException, then ELException, then
            // NoTaskUserException. Only in that case is the innermost exception wrapped, so its
            // message reaches the caller directly. For example, a failure to resolve the next
            // node's users raised inside an expression surfaces as the NoTaskUserException. Every
            // other shape wraps the original exception.
            Throwable t = e.getCause();
            if (t instanceof ActivitiException) {
                Throwable tt = t.getCause();
                if (tt instanceof ELException) {
                    Throwable ttt = tt.getCause();
                    if (ttt instanceof NoTaskUserException) {
                        throw new BaseException(ttt);
                    } else {
                        throw new BaseException(e);
                    }
                } else {
                    throw new BaseException(e);
                }
            } else {
                throw new BaseException(e);
            }
        } finally {
            // Timings are printed on success and on failure alike.
            StopWatchUtil.stopAndPrintLocal(id, step);
        }
        // Reaching this line always yields true; no path returns false.
        return true;
    }


    /**
     * 异步办理任务提交
     *
     * @param taskCmd
     * @return
     */
    @Async("handleBpmTaskExecutor")
    public Future<Boolean> finishTaskAsync(TaskFinishCmd taskCmd) {
        // Runs on the handleBpmTaskExecutor pool. The worker thread does not have the caller's
        // request, so request attributes and MDC are restored from the command before finishTask
        // runs.
        try {
            // -----------> 异步处理环境设置
            RequestContextHolder.setRequestAttributes(taskCmd.getServletRequestAttributes());
            LogUtil.setMDC(taskCmd.getMDC());
            // -----------> 异步处理环境设置

            finishTask(taskCmd);
        } catch (Exception e) {
            // admin.id is a comma-separated list of user ids that defaults to "1". For example,
            // "1,5" gives the receivers ["1", "5"].
            String adminIds = AppUtil.getProperty("admin.id", "1");
            List<String> receivers = new ArrayList<>();
            receivers.addAll(Arrays.asList(adminIds.split(",")));
            String title = "用户【%s】%s流程失败";
            // The title holds the current user's full name and the action name, and it is also
            // repeated as the first part of the message body.
            title = String.format(title, ContextUtil.getCurrentUserFullName(), taskCmd.getActionName());
            StringBuilder contentBuilder = new StringBuilder();
            // 用户信息
            contentBuilder.append(title).append("；");
            // The body has four sections, user, process parameters, business data and stack trace,
            // each ending with a full-width semicolon so admins can find the failing command.
            contentBuilder.append("用户数据=>").append("CurUser=").append(taskCmd.getCurUser()).append(",")
                    .append("CurUserName=").append(taskCmd.getCurUserName()).append("；");
            // 流程参数
            contentBuilder.append("流程数据=>").append("TaskIds=").append(taskCmd.getTaskId()).append(",")
                    .append("JumpType=").append(taskCmd.getJumpType()).append(",")
                    .append("NodeUsers=").append(taskCmd.getNodeUsers()).append(",")
                    .append("TriggerMultiInstance=").append(taskCmd.getTriggerMultiInstance()).append(",")
                    .append("TriggerUsers=").append(taskCmd.getTriggerUsers()).append(",")
                    .append("BackHandMode=").append(taskCmd.getBackHandMode()).append(",")
                    .append("DirectHandlerSign=").append(taskCmd.getDirectHandlerSign()).append(",")
                    .append("DataMode=").append(taskCmd.getDataMode()).append(",")
                    .append("Destination=").append(taskCmd.getDestination()).append(",")
                    .append("ApprovalOpinion=").append(taskCmd.getApprovalOpinion()).append(",")
                    .append("BusinessKey=").append(taskCmd.getBusinessKey()).append("；");
            // 业务参数
            contentBuilder.append("业务数据=>").append(taskCmd.getBusData()).append("；");
            // 异常栈
            contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
            // 服务异步发送消息
            MessageQueueProductorUtil.send("-1", "system", MessageType.INNER.value(), receivers, null, title, contentBuilder.toString(), ContentType.PLAIN.name(), null, null);
        } finally {
            // Resets request attributes on the pooled thread whether finishTask succeeded or not.
            RequestContextHolder.resetRequestAttributes();
        }
        // The future always completes with true, even when finishTask failed, so callers learn of
        // a failure only through the admin message.
        return new AsyncResult<>(true);
    }


    /**
     * 批量任务办理任务提交
     *
     * @param taskCmd
     */
    public void finishTasks(TaskFinishCmd taskCmd) {
        // Only IbpsTaskFinishCmd carries the comma-separated taskIds list used here.
        IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) taskCmd;

        // For example, "t1,t2,t3" becomes three task ids handled by the mode chosen below.
        String[] taskIds = StringUtil.split(cmd.getTaskIds(), ",");
        // 批量任务审批类型
        String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
        // "foreach" finishes the tasks one after another on the calling thread with the same
        // command object, and stops at the first exception. "executor" is the default. Any other
        // value finishes no task.
        if ("foreach".equalsIgnoreCase(batchType)) {
            // 逐个处理
            for (String taskId : taskIds) {
                finishTaskInner(cmd, taskId);
            }
        } else if ("executor".equalsIgnoreCase(batchType)) {
            finishTaskInnerByExecutor(cmd, taskIds);
        }
    }


    /**
     * 执行器处理
     *
     * @param cmd
     * @param taskIds
     */
    public void finishTaskInnerByExecutor(final IbpsTaskFinishCmd cmd, final String[] taskIds) {
        // An empty or null id array returns at once, before a pool is created.
        if (BeanUtils.isEmpty(taskIds)) {
            return;
        }
        ExecutorService executorService = null;
        MultiTaskExecutor executor = null;
        StringJoiner errorJoiner = new StringJoiner(",");
        try {
            String name = "finishTasks";
            // Sizes the pool by work per thread. If threadWorkCount() were 10 and there were 25
            // tasks, workers = 2 and remainder = 5, giving 3 threads, capped by maxThreadSize().
            executorService = ExecutorServiceFactory.createFixedExecutorService(new ICalculateThreadSize() {
                @Override
                public int calculate() {
                    int maxWorkCount = taskIds.length;
                    // 当前工作总量与线程单位工作量的商集
                    int workers = maxWorkCount / CalculateThreadSizeUtil.threadWorkCount();
                    // 当前工作总量与线程单位工作量的余数
                    int remainder = maxWorkCount % CalculateThreadSizeUtil.threadWorkCount();
                    // 若当前工作总量与线程单位工作量的余数大于0,额外增加1个线程
                    int calculateWorkers = workers + ((remainder > 0) ? 1 : 0);
                    return Math.min(calculateWorkers, CalculateThreadSizeUtil.maxThreadSize());
                }
            });

            // "shared512" or "shared1024" replaces the pool created above with a shared one. The
            // default "temporary" keeps the pool sized for this batch.
            String batchThreadType = AppUtil.getProperty("bpm.task.batch.thread.type", "temporary");
            if ("shared512".equalsIgnoreCase(batchThreadType)) {
                executorService = ExecutorServiceFactory.getShared512ExecutorService();
            } else if ("shared1024".equalsIgnoreCase(batchThreadType)) {
                executorService = ExecutorServiceFactory.getShared1024ExecutorService();
            }
            executor = new MultiTaskExecutor(name, executorService);
            //当前线程办理人信息
            String token = ContextUtil.getCurrentAccessToken();
            // 构建或签工作项
            Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
            // Fills signTaskSet with grouped task ids and shares errorJoiner, so messages added by
            // this check are included in the error thrown at the end.
            BpmUtil.batchSignValid(signTaskSet, taskIds, errorJoiner);
            // 构建并行网关或者分支网关工作项
            Map<String, List<String>> parallelOrInclusiveGatewayTaskSet = new LinkedHashMap<>();
            // Builds a second grouping for parallel and inclusive gateway tasks. Tasks caught by
            // it are skipped in the loop below, and unlike sign groups they are never merged.
            BpmUtil.batchParallelOrInclusiveGatewayValid(parallelOrInclusiveGatewayTaskSet, taskIds, errorJoiner);
            boolean hasTask = false;
            // hasTask records whether anything was queued. A batch whose tasks are all filtered
            // out never starts the executor.
            for (final String taskId : taskIds) {
                // 过滤掉或签工作项当中 且不是会签最后一个则不进行处理
                // 过滤掉并行网关或者分支网关最后一个非结束任务
                if (BpmUtil.isBatchSign(signTaskSet, taskId) ||
                        BpmUtil.isBatchSign(parallelOrInclusiveGatewayTaskSet, taskId)) {
                    continue;
                }
                hasTask = true;
                // Each callable returns its exception instead of throwing it, so the executor's
                // results map each task id to an exception, or to null on success.
                executor.addTask(taskId, new Callable<Exception>() {
                    @Override
                    public Exception call() throws Exception {
                        String step = "finishTaskInner";
                        try {
                            if (logger.isDebugEnabled()) {
                                logger.debug("########################finishTasks.inner.{}", taskId);
                            }
                            String id = UniqueIdUtil.getId();
                            String taskName = "finishInner." + taskId;
                            StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

                            // 设置线程办理人属性
                            TenantContext.setTenantToken(token);
                            // Sets the captured token on this worker thread before any service
                            // call that depends on the current user or tenant.
                            ContextUtil.setCurrentAccessToken(token);
                            // Each task gets its own copy of the command because finishTaskInner
                            // writes taskId, instId, busData and data mode into it, and tasks run
                            // at the same time.
                            IbpsTaskFinishCmd innerCmd = ((IbpsTaskFinishCmd) BeanUtils.copy(cmd));
                            // 将运行期的属性设置到当前线程中
                            // -----------> 异步处理环境设置
                            RequestContextHolder.setRequestAttributes(innerCmd.getServletRequestAttributes());
                            LogUtil.setMDC(innerCmd.getMDC());
                            // -----------> 异步处理环境设置
                            finishTaskInner(innerCmd, taskId);
                        } catch (Exception e) {
                            return e;
                        } finally {
                            // Clears the stopwatch, request attributes, tenant token and context
                            // so the next task on this pooled thread starts without this user's
                            // state.
                            StopWatchUtil.stopAndPrintAndClean(step);
                            RequestContextHolder.resetRequestAttributes();
                            // 清空业务环境数据
                            TenantContext.clearTenantToken();
                            ContextUtil.cleanAll();
                        }
                        return null;
                    }
                });
            }

            /* 合并代办 */
            String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
            // Only "merge" queues the grouped sign tasks, one callable per group, keyed by the
            // list text such as "[t1, t2]". With the default "tip", those tasks are left out of
            // the run.
            if ("merge".equals(batchSign)) {
                Set<Map.Entry<String, List<String>>> entryEntries = signTaskSet.entrySet();
                Iterator<Map.Entry<String, List<String>>> it = entryEntries.iterator();
                while (it.hasNext()) {
                    hasTask = true;
                    List<String> values = it.next().getValue();
                    executor.addTask(values.toString(), new Callable<Exception>() {
                        @Override
                        public Exception call() throws Exception {
                            String step = "finishTaskInner";
                            try {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("########################finishTasks.inner.{}", values.toString());
                                }
                                String id = UniqueIdUtil.getId();
                                String taskName = "finishInner." + values.toString();
                                StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);

                                // 设置线程办理人属性
                                TenantContext.setTenantToken(token);
                                ContextUtil.setCurrentAccessToken(token);
                                // One copied command is shared by the whole group. finishTaskInner
                                // clears its variables after each task, so the tasks run one after
                                // another on it.
                                IbpsTaskFinishCmd innerCmd = ((IbpsTaskFinishCmd) BeanUtils.copy(cmd));
                                // 将运行期的属性设置到当前线程中
                                // -----------> 异步处理环境设置
                                RequestContextHolder.setRequestAttributes(innerCmd.getServletRequestAttributes());
                                LogUtil.setMDC(innerCmd.getMDC());
                                // -----------> 异步处理环境设置
                                for (String taskId : values) {
                                    // The first failure in a group ends that group. Its remaining
                                    // tasks are not finished, and the exception becomes the
                                    // group's result.
                                    finishTaskInner(innerCmd, taskId);
                                }
                            } catch (Exception e) {
                                return e;
                            } finally {
                                StopWatchUtil.stopAndPrintAndClean(step);
                                RequestContextHolder.resetRequestAttributes();
                                // 清空业务环境数据
                                TenantContext.clearTenantToken();
                                ContextUtil.cleanAll();
                            }
                            return null;
                        }
                    });
                }
            }

            // Starts the executor and blocks until every queued callable has finished, so the
            // results below are complete.
            if (hasTask) {
                executor.start();
                executor.waitForTasks();

                Map<String, Exception> results = executor.getResults();
                if (logger.isDebugEnabled()) {
                    logger.debug("executor results => {}", results);
                }
                // 异常信息
                results.forEach((k, v) -> {
                    // A null value means that task or group succeeded. Only non-null exceptions
                    // are logged and added to the error text.
                    if (null != v) {
                        if (logger.isErrorEnabled()) {
                            logger.error("{}", v.getMessage(), v);
                        }
                        errorJoiner.add(v.getMessage());
                    }
                });
            }
            // Errors from the pre-validation calls also end up here, so a batch with no runnable
            // task can still throw.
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
     * Prepares one task of a batch for finishTask: it checks permission, loads the task row, fills
     * business data and the data-save mode, and then clears the command so it can be reused for
     * the next task.
     */
    private void finishTaskInner(IbpsTaskFinishCmd cmd, String taskId) {
        // 验证权限
        try {
            // A PermissionException passes through unchanged. Any other failure in the check is
            // rethrown as a BaseException that keeps only the message.
            BpmPermissionUtil.validatePression(taskId, cmd.getActionName(), cmd.getCurUser());
        } catch (PermissionException e) {
            throw e;
        } catch (Exception e) {
            throw new BaseException(e.getMessage());
        }
        // The task id is written into the command before the row is loaded, so finishTask acts on
        // this task.
        cmd.setTaskId(taskId);

        BpmTaskPo po = bpmTaskRepository.getTaskId(taskId);
        if (BeanUtils.isEmpty(po)) {
            throw new NoTaskException("流程任务【" + taskId + "】不存在");
        }
        // This instance, found by BPMN instance id, supplies the business key and the form
        // options. The one loaded by process instance id below supplies the business data.
        IBpmProcInst bpmInst = bpmInstService.getProcInstByBpmnInst(po.getBpmnInstId());

        // 构建业务数据
        String procInstId = po.getProcInstId();
        IBpmProcInst bpmProcessInstance = bpmInstService.getProcInst(procInstId);
        DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(bpmProcessInstance);
        // busData stays null when the instance has no data object.
        String busData = (BeanUtils.isNotEmpty(dataObject) ? dataObject.getData() : null);

        // 获取流程定义
        IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(po.getProcDefId());

        BpmProcExtendDefine bpmProcExtendDefine = bpmProcessDef.getBpmProcExtendDefine();
        // Starts as "table". An inner form takes the save type of its BO definition and also fills
        // form options, URL_LOAD uses "pair", FRAME uses "pk", NONE is refused for batch approval,
        // and any other type keeps "table".
        String dataSaveMode = "table";
        FormCategory formCategory = bpmProcExtendDefine.getGlobalForm().getType();
        if (FormCategory.INNER.equals(formCategory)) {
            ProcBoDefine boDef = bpmProcExtendDefine.getBoDefine();
            dataSaveMode = boDef.getSaveType();
            bpmFormService.setFormOptions(cmd, po.getProcDefId(), po.getNodeId(), bpmInst);
        } else if (FormCategory.URL_LOAD.equals(formCategory)) {
            dataSaveMode = "pair";
        } else if (FormCategory.FRAME.equals(formCategory)) {
            dataSaveMode = "pk";
        } else if (FormCategory.NONE.equals(formCategory)) {
            throw new BaseException("【" + po.getSubject() + "】不支持批量审批");
        }
        cmd.setDataMode(dataSaveMode);
        cmd.setBusData(busData);
        cmd.setBusinessKey(bpmInst.getBizKey());
        // The instance id must be set before finishTask, which stores, reads and clears its
        // context by this id.
        cmd.setInstId(po.getProcInstId());
        // 办理
        boolean result = finishTask(cmd);
        // Clearing variables and transit vars lets the same command be used for the next task in a
        // foreach loop or a merged group without leftover data.
        if (result) {
            // 审批次数与多实例驳回已由 finishTask 处理
            // 清除参数数据，释放内存
            cmd.cleanVariables();
            // 清除运行期数据，释放内存
            cmd.cleanTransitVars();
        } else {
            throw new BaseException("任务办理失败！");
        }
    }

    /**
     * 批量异步办理任务提交
     *
     * @param taskCmd
     * @return
     */
    @Async("handleBpmTaskExecutor")
    public Future<Void> finishTasksAsync(TaskFinishCmd taskCmd) {
        // Same pattern as finishTaskAsync, but for a batch. The failure message lists the raw
        // taskIds string and fewer process fields.
        try {
            // 异步处理环境设置
            RequestContextHolder.setRequestAttributes(taskCmd.getServletRequestAttributes());
            LogUtil.setMDC(taskCmd.getMDC());
            // 异步处理环境设置

            finishTasks(taskCmd);
        } catch (Exception e) {
            // Receivers are read from the comma-separated admin.id property in the same way as for
            // single tasks.
            String adminIds = AppUtil.getProperty("admin.id", "1");
            List<String> receivers = new ArrayList<>();
            receivers.addAll(Arrays.asList(adminIds.split(",")));
            String title = "用户【%s】%s流程失败";
            // The title takes the current user's full name from this worker thread's context.
            title = String.format(title, ContextUtil.getCurrentUserFullName(), taskCmd.getActionName());
            StringBuilder contentBuilder = new StringBuilder();
            // 用户信息
            contentBuilder.append(title).append("；");
            contentBuilder.append("用户数据=>").append("CurUser=").append(taskCmd.getCurUser()).append(",")
                    .append("CurUserName=").append(taskCmd.getCurUserName()).append("；");
            // 流程参数
            contentBuilder.append("流程数据=>").append("TaskIds=").append(((IbpsTaskFinishCmd) taskCmd).getTaskIds()).append(",")
                    .append("DataMode=").append(taskCmd.getDataMode()).append(",")
                    .append("Destination=").append(taskCmd.getDestination()).append(",")
                    .append("BusinessKey=").append(taskCmd.getBusinessKey()).append("；");
            // 业务参数
            contentBuilder.append("业务数据=>").append(taskCmd.getBusData()).append("；");
            // 异常栈
            contentBuilder.append("异常数据=>").append(ExceptionUtil.stacktraceToString(e)).append("；");
            // 服务异步发送消息
            MessageQueueProductorUtil.send("-1", "system", MessageType.INNER.value(), receivers, null, title, contentBuilder.toString(), ContentType.PLAIN.name(), null, null);
        } finally {
            // The request attributes set for this worker are removed whether the batch succeeded
            // or not.
            RequestContextHolder.resetRequestAttributes();
        }
        // The Void future always completes normally, so a batch failure shows up only as the admin
        // message.
        return new AsyncResult<>(null);
    }


    /**
     * Packs the command and the phase (PREV or POST) into the event published around the action
     * handler.
     */
    private ApplicationEvent getDoNextEvent(IbpsTaskFinishCmd cmd, AopType aopType) {
        DoNextModel donextModel = new DoNextModel(cmd, aopType);
        return new DoNextEvent(donextModel);
    }

    public void delegate(String taskId, String toUser, String notifyType, String opinion, String curUser) throws Exception {

    }

    public void delegateMore(String taskId, List<Map> userIds, String notifyType, String opinion, Map<?, ?> curUser) throws Exception {

    }

    /**
     * Turns an engine delegate task into a persisted task row. The cast requires convertTask to
     * return a BpmTaskPo.
     */
    public void create(BpmDelegateTask delegateTask) {
        IBpmTask task = BpmUtil.convertTask(delegateTask);
        BpmTask bpmTaskDomain = bpmTaskRepository.newInstance();
        bpmTaskDomain.setData((BpmTaskPo) task);
        bpmTaskDomain.create();
    }

    /**
     * Deletes task rows through a fresh domain instance, matching them by their related task id.
     */
    public void remove(String taskId) {
        BpmTask bpmTaskDomain = bpmTaskRepository.newInstance();
        bpmTaskDomain.delByRelateTaskId(taskId);
    }

}
