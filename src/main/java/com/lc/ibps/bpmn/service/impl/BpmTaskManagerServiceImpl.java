/*
 * Ends whole process instances in bulk from a comma-separated list of task ids, and also locks,
 * unlocks, suspends and recovers single tasks. endProcessByTaskIds first maps each task to its
 * instance. It then runs endProcessByTaskId in a plain loop or on a thread pool, depending on
 * configuration. A ConcurrentHashMap of instance ids, shared by all workers, lets only one task
 * end each instance even when several selected tasks belong to it. Ending an instance closes its
 * top-level instance and the related instances listed under it: end time and duration are set,
 * executions, assignments and tasks are removed, waiting approvals are marked manual-end,
 * approvals and instances are moved to history, and statistics and an operation log are written.
 */
package com.lc.ibps.bpmn.service.impl;

import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.lc.ibps.api.base.model.User;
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
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskManagerService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.domain.BpmTask;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;
import com.lc.ibps.bpmn.utils.BpmPermissionUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Transactional
public class BpmTaskManagerServiceImpl implements BpmTaskManagerService {

    private static final Logger logger = LoggerFactory.getLogger(BpmTaskManagerServiceImpl.class);
    @Resource
    private ActExecutionRepository actExecutionRepository;
    @Resource
    private BpmInstRepository bpmInstRepository;
    @Resource
    private BpmTaskRepository bpmTaskRepository;
    @Resource
    private BpmApproveRepository bpmApproveRepository;
    @Resource
    private BpmTaskAssignRepository bpmTaskAssignRepository;
    @Resource
    private BpmCommonStatmentService bpmCommonStatmentService;
    @Resource
    private BpmProcInstService bpmInstService;
    @Autowired
    private IPartyUserService partyUserService;

    public BpmTaskManagerServiceImpl() {
        super();
    }

    @Override
    public void endProcessByTaskIds(String taskIds, String messageType, String cause, String curUser) throws Exception {
        // Task ids arrive as one comma-separated string, e.g. "t1,t2,t3" becomes three ids.
        String[] ids = StringUtil.split(taskIds, ",");
        // 获取相应的流程oid
        Map<String, String> taskIdInstIdMap = getTaskInstMap(ids);
        // Concurrent because executor workers share it; each instance id is claimed in it at most
        // once.
        Map<String, Integer> instIdMap = new ConcurrentHashMap<>(ids.length);
        // "foreach" ends tasks one by one on the calling thread, and "executor" (the default) runs
        // them in parallel. Any other value ends nothing and raises no error.
        String batchType = AppUtil.getProperty("bpm.task.batch.type", "executor");
        if ("foreach".equalsIgnoreCase(batchType)) {
            for (String taskId : ids) {
                endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap);
            }
        } else if ("executor".equalsIgnoreCase(batchType)) {
            endProcessByTaskIdExecutor(ids, cause, curUser, taskIdInstIdMap, instIdMap);
        }
    }

    private void endProcessByTaskIdExecutor(final String[] ids, final String cause, final String curUser, final Map<String, String> taskIdInstIdMap, final Map<String, Integer> instIdMap) {
        // No ids: nothing to schedule.
        if (BeanUtils.isEmpty(ids)) {
            return;
        }
        ExecutorService executorService = null;
        MultiTaskExecutor executor = null;
        StringJoiner errorJoiner = new StringJoiner(",");
        try {
            String name = "endProcessByTaskId";
            executorService = ExecutorServiceFactory.createFixedExecutorService(new ICalculateThreadSize() {
                @Override
                public int calculate() {
                    // Threads = ceiling(ids / threadWorkCount), capped at maxThreadSize. If
                    // threadWorkCount were 10, 25 ids give 2 workers plus 1 for the remainder of
                    // 5, so 3 threads.
                    int maxWorkCount = ids.length;
                    int workers = maxWorkCount / CalculateThreadSizeUtil.threadWorkCount();
                    int remainder = maxWorkCount % CalculateThreadSizeUtil.threadWorkCount();
                    int calculateWorkers = workers + (remainder > 0 ? 1 : 0);
                    return Math.min(calculateWorkers, CalculateThreadSizeUtil.maxThreadSize());
                }
            });
            // 重新给予线程池
            String batchThreadType = AppUtil.getProperty("bpm.task.batch.thread.type", "temporary");
            // "shared512" or "shared1024" replaces the pool just created with a shared one; the
            // default "temporary" keeps the per-call pool.
            if ("shared512".equalsIgnoreCase(batchThreadType)) {
                executorService = ExecutorServiceFactory.getShared512ExecutorService();
            } else if ("shared1024".equalsIgnoreCase(batchThreadType)) {
                executorService = ExecutorServiceFactory.getShared1024ExecutorService();
            }
            executor = new MultiTaskExecutor(name, executorService);
            // 追踪值
            String token = ContextUtil.getCurrentAccessToken();
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            Map<String, String> mdcMap = LogUtil.getMDC();
            //批量执行时候的处理,合并相类似的不同任务到一个
            Map<String, List<String>> signTaskSet = new LinkedHashMap<>();
            // Ids that isBatchSign reports as grouped in signTaskSet are left out of the per-task
            // loop below; they are run only as whole groups in the merge branch.
            BpmUtil.batchSignValid(signTaskSet, ids, errorJoiner);
            boolean hasTask = false;
            for (final String taskId : ids) {
                if (!BpmUtil.isBatchSign(signTaskSet, taskId)) {
                    hasTask = true;
                    // Each callable returns its exception instead of throwing it, so one failing
                    // task does not hide the others. All failures come back in the executor's
                    // result map under the task id.
                    executor.addTask(taskId, new Callable<Exception>() {
                        @Override
                        public Exception call() throws Exception {
                            String step = "endProcessByTaskId";
                            try {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("########################endProcessByTaskId.inner.{}", taskId);
                                }
                                String id = UniqueIdUtil.getId();
                                String taskName = "endProcessByTaskId." + taskId;
                                StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);
                                // Restores the caller's tenant, token, request and logging context
                                // on the worker thread before any repository work.
                                TenantContext.setTenantToken(token);
                                ContextUtil.setCurrentAccessToken(token);
                                RequestContextHolder.setRequestAttributes(requestAttributes);
                                LogUtil.setMDC(mdcMap);
                                endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap);
                            } catch (Exception e1) {
                                return e1;
                            } finally {
                                // Cleared in finally so that a pooled thread does not carry this
                                // request's context into the next task it runs.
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
            String batchSign = AppUtil.getProperty("bpm.task.batch.sign", "tip");
            // Only "merge" submits the grouped tasks, one callable per group, ended in list order.
            // A failure stops the rest of that group. With any other value, including the default
            // "tip", grouped tasks are not submitted here.
            if ("merge".equals(batchSign)) {
                Set<Map.Entry<String, List<String>>> entryEntries = signTaskSet.entrySet();
                Iterator<Map.Entry<String, List<String>>> it = entryEntries.iterator();
                while (it.hasNext()) {
                    hasTask = true;
                    final List<String> values = it.next().getValue();
                    // The group's list text is used as its result key.
                    executor.addTask(values.toString(), new Callable<Exception>() {
                        @Override
                        public Exception call() throws Exception {
                            String step = "endProcessByTaskId";
                            try {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("########################endProcessByTaskId.inner.{}", values.toArray());
                                }
                                String id = UniqueIdUtil.getId();
                                String taskName = "endProcessByTaskId." + values.toString();
                                StopWatchUtil.initAndStart(id, Level.DEBUG, step, taskName);
                                TenantContext.setTenantToken(token);
                                ContextUtil.setCurrentAccessToken(token);
                                RequestContextHolder.setRequestAttributes(requestAttributes);
                                LogUtil.setMDC(mdcMap);
                                for (String taskId : values) {
                                    endProcessByTaskId(taskId, cause, curUser, taskIdInstIdMap, instIdMap);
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
            // 仅在有任务的时候才进行
            if (hasTask) {
                // waitForTasks blocks until every callable has finished. Each non-null result is
                // logged and its message added to errorJoiner.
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
            // Messages from batchSignValid and from failed tasks are joined into one
            // BaseException, raised only after all tasks have run.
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
     * Ends the instance that owns taskId, unless another task has already claimed that instance in
     * instIdMap. A task id missing from taskIdInstIdMap does nothing at all.
     */
    private void endProcessByTaskId(String taskId, String cause, String curUser, Map<String, String> taskIdInstIdMap, Map<String, Integer> instIdMap) throws Exception {
        // 判断是否有结束流程的权限
        BpmPermissionUtil.validatePression(taskId, ActionType.END_PROCESS.getKey(), curUser);
        // Loaded before any rows are deleted because the operation log at the end is built from
        // this task.
        IBpmTask bpmTask = bpmTaskRepository.get(taskId);
        String tmpInstId = taskIdInstIdMap.get(taskId);
        if (logger.isDebugEnabled()) {
            logger.debug("tmpInstId={},taskId={}", tmpInstId, taskId);
        }
        // The task is gone and its instance is already claimed: another task of the same instance
        // has ended it, so return quietly.
        if (StringUtil.isNotBlank(tmpInstId) && instIdMap.containsKey(tmpInstId) && BeanUtils.isEmpty(bpmTask)) {
            return;
        } else if (!StringUtil.isBlank(tmpInstId) && !BeanUtils.isEmpty(bpmTask)) {
            String instId = bpmTask.getProcInstId();
            // putIfAbsent is atomic. With tasks A and B of instance X, whichever calls first gets
            // null and continues; the other gets 0 back and returns.
            if (instIdMap.putIfAbsent(tmpInstId, 0) != null) {
                return;
            }
            // Ending always starts from the top-level instance, so a task in a sub-process ends
            // its whole instance tree.
            BpmInstPo topInst = (BpmInstPo) bpmInstRepository.getTopBpmProcInst(instId);
            if (BeanUtils.isEmpty(topInst)) {
                return;
            }
            String topInstId = topInst.getId();
            // 查找子流程
            List<String> instList = bpmInstRepository.findIdsByParentId(topInstId, true);
            // 更新结束日期
            BpmInstPo tmpInst = null;
            for (String relatedInstId : instList) {
                tmpInst = bpmInstRepository.get(relatedInstId);
                tmpInst.setUpdateBy(curUser);
                tmpInst.setUpdateTime(new Date());
                tmpInst.setEndTime(new Date());
                // Duration in seconds between creation and the end time just set, e.g. created
                // 10:00:00 and ended 10:02:30 gives 150.
                tmpInst.setDuration(DateUtil.between(tmpInst.getCreateTime(), tmpInst.getEndTime(), DateUnit.SECOND));
                BpmInst bpmInstDomain = bpmInstRepository.newInstance(tmpInst);
                bpmInstDomain.update();
            }
            /********************************删除运行数据*******************************/
            // 删除流程执行
            ActExecution actExecutionDomain = actExecutionRepository.newInstance();
            // Executions of all listed instances are removed, then the execution for the task's
            // own instance is removed separately.
            actExecutionDomain.delByInstList(instList);
            // 删除执行中的流程
            actExecutionDomain.delete(instId);
            // 删除任务分配
            BpmTaskAssign bpmTaskAssignDomain = bpmTaskAssignRepository.newInstance();
            bpmTaskAssignDomain.delByInst(instList);
            // 清除流程对应的任务
            BpmTask bpmTaskDomain = bpmTaskRepository.newInstance();
            bpmTaskDomain.delByInst(instList);
            /*********************流程结束心历史记录*********************/
            // 更新等待的审批历史状态
            BpmApprove bpmApproveDomain = bpmApproveRepository.newInstance();
            // Only waiting approvals of the task's own instance are marked MANUAL_END with the
            // cause. This happens before archiving so the history rows carry that status.
            bpmApproveDomain.updStatusByWait(instId, null, NodeStatus.MANUAL_END.getKey(), curUser, cause);
            // 创建历史的流程实例
            BpmInst bpmInstDomain = bpmInstRepository.newInstance();
            // 更新流程实例状态
            bpmInstDomain.updateStatusByInstanceIds(instList, ProcInstStatus.STATUS_MANUAL_END.getKey(), curUser, cause);
            // For each instance: approvals are copied to history and then deleted, and the
            // instance is copied to history and then deleted, in that order.
            for (String relatedInstId : instList) {
                bpmApproveDomain.archiveHistory(relatedInstId);
                bpmApproveDomain.delByInstId(relatedInstId);
                bpmInstDomain.createHistory(relatedInstId);
                bpmInstDomain.delete(relatedInstId);
            }
            // 统计
            bpmCommonStatmentService.updateTimes(cause, curUser, ProcInstStatus.STATUS_MANUAL_END.getKey());
            // 记录结束流程的日志
            saveLog(bpmTask, BpmOperTypeEnum.MANUAL_END, curUser, cause);
        }
    }

    /**
     * One query for all ids; each found task maps to its process instance id.
     */
    private Map<String, String> getTaskInstMap(String[] ids) {
        Map<String, String> taskIdInstIdMap = new HashMap<>();
        List<BpmTaskPo> tasks = bpmTaskRepository.findByIds(Arrays.asList(ids));
        for (BpmTaskPo task : tasks) {
            taskIdInstIdMap.put(task.getId(), task.getProcInstId());
        }
        return taskIdInstIdMap;
    }

    private void saveLog(IBpmTask bpmTask, BpmOperTypeEnum operType, String curUser, String cause) {
        BpmOperLogPo po = BpmOperLogBuilder.build(bpmTask, operType, curUser);
        // The builder fills task and user details; the cause is stored as the log content.
        po.setContent(cause);
        BpmUtil.createBpmOperLog(po);
    }

    /**
     * Refuses when isLock returns any lock user, naming that user in the message. Otherwise the
     * task's lock user is set to userId. The check and the lock are separate calls.
     */
    public void lock(String userId, String taskId) {
        String lockUser = bpmTaskRepository.isLock(taskId);
        if (StringUtil.isNotEmpty(lockUser)) {
            String userName = getFullName(lockUser);
            throw new BaseException("锁定任务失败，任务已被【" + userName + "】锁定！");
        }

        BpmTaskPo po = bpmTaskRepository.get(taskId);
        po.setLockUser(userId);
        BpmTask bpmTaskDomain = bpmTaskRepository.newInstance(po);
        bpmTaskDomain.lock();
    }

    /**
     * Non-super users are refused when isLockByUserId returns a lock user; super users skip the
     * check. The lock user is set to userId before unlock is called.
     */
    public void unlock(String userId, Boolean isSuper, String taskId) {
        if (!isSuper) {
            String lockUser = bpmTaskRepository.isLockByUserId(taskId, userId);
            if (StringUtil.isNotEmpty(lockUser)) {
                String userName = getFullName(lockUser);
                throw new BaseException("解锁任务失败，任务已被【" + userName + "】锁定！");
            }
        }

        BpmTaskPo po = bpmTaskRepository.get(taskId);
        po.setLockUser(userId);
        BpmTask bpmTaskDomain = bpmTaskRepository.newInstance(po);
        bpmTaskDomain.unlock();
    }

    private String getFullName(String lockUser) {
        User user = null;
        // Falls back to "未知" when the call fails or returns no user.
        APIResult<PartyUserPo> userResult = partyUserService.get(lockUser);
        if (userResult.isSuccess()) {
            user = userResult.getData();
        }
        return BeanUtils.isEmpty(user) ? "未知" : user.getFullname();
    }

    /**
     * Resolves the task's engine instance id and suspends that instance; a missing task raises
     * BaseException.
     */
    public void suspendProcess(String taskId) {
        BpmTaskPo task = bpmTaskRepository.get(taskId);
        if (BeanUtils.isEmpty(task)) {
            throw new BaseException("未找到任务！");
        }
        bpmInstService.suspendProcInst(task.getBpmnInstId());
    }

    /**
     * Resolves the task's engine instance id and recovers that instance; a missing task raises
     * BaseException.
     */
    public void recoverProcess(String taskId) {
        BpmTaskPo task = bpmTaskRepository.get(taskId);
        if (BeanUtils.isEmpty(task)) {
            throw new BaseException("未找到任务！");
        }
        bpmInstService.recoverProcInst(task.getBpmnInstId());
    }
}
