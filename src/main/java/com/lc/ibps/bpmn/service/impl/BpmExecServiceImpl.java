/*
 * Transactional service that forwards every execution-stack call unchanged to the injected BpmExec
 * domain object. Callers can push a task or an automatic task, pop to a given destination node and
 * token, or pop back to the start node.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.service.BpmExecService;
import com.lc.ibps.bpmn.domain.BpmExec;

import javax.annotation.Resource;

import org.springframework.transaction.annotation.Transactional;

/**
 * Each forwarded call runs inside a Spring transaction, so the domain's stack writes commit or
 * roll back together.
 */
@Transactional
public class BpmExecServiceImpl implements BpmExecService {
    @Resource
    private BpmExec bpmExecDomain;

    public void pushAutoTask(BpmDelegateExecution execution) {
        bpmExecDomain.pushAutoTask(execution);
    }

    /**
     * All seven arguments go to the domain in the same order.
     */
    public void pop(String instId, String currentNode, String currentToken, String handleMode, String destinationNode, String destinationToken, String userId) {
        bpmExecDomain.pop(instId, currentNode, currentToken, handleMode, destinationNode, destinationToken, userId);
    }

    @Override
    public void popToStart(String instId, String currentNode, String handleMode, String userId) {
        bpmExecDomain.popToStart(instId, currentNode, handleMode, userId);
    }

    public void push(BpmDelegateTask task) {
        bpmExecDomain.push(task);
    }

}
