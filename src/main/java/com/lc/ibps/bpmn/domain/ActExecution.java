/*
 * Deletes engine execution data for process instances together with the child instances they
 * called. delByInstList maps each given id to its engine instance id through the module instance
 * record, then runs a breadth-first walk: for each instance it lists the executions, fetches
 * instances whose super execution is one of them, and queues the new ones. The final set goes to a
 * single DAO delete. deleteInternal sends single-id deletes down the same path. DAOs and the
 * repository are looked up from the application context on first use and kept in fields.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：引擎执行（ACT_RU_EXECUTION） 处理实现类。
 * 删除按流程实例进行：连同其子流程实例（调用活动）一起，删除执行及引用执行的运行数据。
 * </pre>
 */
@Service
@Scope("prototype")
public class ActExecution extends AbstractDomain<String, ActExecutionPo> {

	private ActExecutionDao actExecutionDao;
	private ActExecutionQueryDao actExecutionQueryDao;
	private BpmInstRepository bpmInstRepository;

	@Override
	protected void init() {
	}

	private ActExecutionDao actExecutionDao() {
		if (actExecutionDao == null) {
			actExecutionDao = AppUtil.getBean(ActExecutionDao.class);
		}
		return actExecutionDao;
	}

	private ActExecutionQueryDao actExecutionQueryDao() {
		if (actExecutionQueryDao == null) {
			actExecutionQueryDao = AppUtil.getBean(ActExecutionQueryDao.class);
		}
		return actExecutionQueryDao;
	}

	private BpmInstRepository bpmInstRepository() {
		if (bpmInstRepository == null) {
			bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		}
		return bpmInstRepository;
	}

	@Override
	protected IDao<String, ActExecutionPo> getInternalDao() {
		return actExecutionDao();
	}

	@Override
	protected IQueryDao<String, ActExecutionPo> getInternalQueryDao() {
		return actExecutionQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 删除这些流程实例在引擎中的运行数据，连同它们的子流程实例。
	 *
	 * @param instList 引擎流程实例ID，或模块的流程实例ID（取其引擎流程实例）
	 */
	public void delByInstList(List<String> instList) {
		if (instList == null || instList.isEmpty()) {
			return;
		}
		// Insertion-ordered: it merges duplicates, for example two module ids with one engine
		// instance, and doubles as the visited set, so repeated super references cannot loop
		// forever.
		Set<String> procInstIds = new LinkedHashSet<String>();
		for (String id : instList) {
			procInstIds.add(toBpmnInstId(id));
		}
		Deque<String> todo = new ArrayDeque<String>(procInstIds);
		while (!todo.isEmpty()) {
			// One query per instance plus one per execution: a parent with two executions, one of
			// which called a child, costs one getByInstList and two getBySuperId calls, then
			// another round for the child.
			for (String executionId : actExecutionQueryDao().getByInstList(Collections.singletonList(todo.poll()))) {
				for (String subProcInstId : actExecutionQueryDao().getBySuperId(executionId)) {
					// add returns false for a known id, which keeps it out of the queue.
					if (procInstIds.add(subProcInstId)) {
						todo.add(subProcInstId);
					}
				}
			}
		}
		// Parents and children are deleted in one call, in discovery order with parents first.
		actExecutionDao().delByInstList(new ArrayList<String>(procInstIds));
	}

	/**
	 * 删除一个流程实例（引擎或模块的流程实例ID）在引擎中的运行数据，见 delByInstList。
	 */
	@Override
	protected void deleteInternal(String id) {
		delByInstList(Collections.singletonList(id));
	}

	private String toBpmnInstId(String id) {
		BpmInstPo inst = bpmInstRepository().getBpmInstById(id);
		// Uses the given id as is when no record is found or the record has no engine id.
		return inst != null && StringUtil.isNotBlank(inst.getBpmnInstId()) ? inst.getBpmnInstId() : id;
	}
}
