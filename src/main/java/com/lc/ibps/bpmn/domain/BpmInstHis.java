/*
 * Domain object for historical process instance records. Its DAOs and repositories are fetched
 * from the application context on first use and cached in fields. A draft instance is removed by
 * itself. Any other instance is removed together with every instance under its top-level ancestor,
 * and the related execution rows are then deleted through an ActExecution domain. Other methods
 * remove the non-formal instances of one definition and reassign the type of every instance that
 * belongs to a set of definitions.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisDao;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class BpmInstHis extends AbstractDomain<String, BpmInstHisPo> {
	/**
	 * Each field stays null until its accessor below first looks up the bean. Because the class is
	 * prototype-scoped, every new instance repeats these lookups.
	 */
	private BpmInstHisDao bpmInstHisDao;
	private BpmInstHisQueryDao bpmInstHisQueryDao;

	private BpmInstRepository bpmInstRepository;
	private BpmInstHisRepository bpmInstHisRepository;
	private ActExecutionRepository actExecutionRepository;

	@Override
	protected void init() {
	}

	private BpmInstHisDao bpmInstHisDao() {
		if (bpmInstHisDao == null) {
			bpmInstHisDao = AppUtil.getBean(BpmInstHisDao.class);
		}
		return bpmInstHisDao;
	}

	private BpmInstHisQueryDao bpmInstHisQueryDao() {
		if (bpmInstHisQueryDao == null) {
			bpmInstHisQueryDao = AppUtil.getBean(BpmInstHisQueryDao.class);
		}
		return bpmInstHisQueryDao;
	}

	private BpmInstRepository bpmInstRepository() {
		if (bpmInstRepository == null) {
			bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		}
		return bpmInstRepository;
	}

	private BpmInstHisRepository bpmInstHisRepository() {
		if (bpmInstHisRepository == null) {
			bpmInstHisRepository = AppUtil.getBean(BpmInstHisRepository.class);
		}
		return bpmInstHisRepository;
	}

	private ActExecutionRepository actExecutionRepository() {
		if (actExecutionRepository == null) {
			actExecutionRepository = AppUtil.getBean(ActExecutionRepository.class);
		}
		return actExecutionRepository;
	}

	@Override
	protected IDao<String, BpmInstHisPo> getInternalDao() {
		return bpmInstHisDao();
	}

	@Override
	protected IQueryDao<String, BpmInstHisPo> getInternalQueryDao() {
		return bpmInstHisQueryDao();
	}

	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 删除历史流程实例
	 * 1.草稿状态的实例只删除自身
	 * 2.其他状态从顶级流程实例开始删除其下所有实例
	 * 3.同步删除流程实体和ACT_RU_EXECUTION中的数据
	 *
	 * @param processInstId 待删除流程实例Id
	 */
	public void remove(String processInstId) {
		// processInstId must name an existing record, because the status check below reads from
		// the returned object.
		BpmInstHisPo inst = bpmInstHisRepository().get(processInstId);
		// A draft is deleted by itself, with no walk up to its parent and no cleanup of execution
		// rows.
		if (ProcInstStatus.STATUS_DRAFT.getKey().equals(inst.getStatus())) {
			super.delete(processInstId);
		} else {
			// Removal starts from the top ancestor, so passing the id of a child instance deletes
			// its parent, its siblings and itself.
			IBpmProcInst topInstance = bpmInstHisRepository().getTopBpmProcInst(processInstId);
			String topInstId = topInstance.getId();
			String topBpmnInstId = topInstance.getBpmnInstId();
			// 获取要删除的流程实例
			List<String> instIdList = bpmInstHisRepository().findIdsByParentId(topInstId, true);
			// 得到相对应的bpmn实例信息
			List<String> bpmnInstList = bpmInstRepository().findInstIdsByIds(instIdList);
			// 删除实体信息
			removeCascade(instIdList);

			// A fresh ActExecution is created from its repository. delByInstList clears the
			// executions of every engine instance collected above, and delete then removes the top
			// engine instance by its id.
			ActExecution actExecution = actExecutionRepository().newInstance();
			actExecution.delByInstList(bpmnInstList);
			actExecution.delete(topBpmnInstId);
		}
	}

	/**
	 * The ids are deleted one at a time through the base delete. An empty list leaves everything
	 * untouched.
	 */
	private void removeCascade(List<String> instList) {
		for (String id : instList) {
			super.delete(id);
		}
	}

	/**
	 * 	根据流程定义key删除非正式的历史流程实例
	 *  这里只用于删除测试数据
	 */
	public void removeTestInstByDefKey(String defKey) {
		// The "N" flag selects the non-formal instances of the definition.
		List<BpmInstHisPo> hisList = bpmInstHisRepository().findByDefKeyFormal(defKey, "N");
		for (BpmInstHisPo instance : hisList) {
			// 子流程实例可能已随父实例级联删除
			if (bpmInstHisRepository().get(instance.getId()) != null) {
				remove(instance.getId());
			}
		}
	}

	public void updateTypeIdByDefId(String typeId, List<String> defIds) {
		List<String> ids = new ArrayList<String>();
		List<BpmInstHisPo> list = bpmInstHisRepository().findByDefId(defIds);
		for (BpmInstHisPo po : list) {
			ids.add(po.getId());
		}
		// Passing the ids through a HashSet drops duplicates, but the order of the ids afterwards
		// is unspecified.
		ids = new ArrayList<String>(new HashSet<String>(ids));
		// The named statement receives the deduplicated ids, with typeId and defIds passed under
		// those same keys through the b()/a()/p() chain.
		update("updateTypeIdByDefId", ids, b().a("typeId", typeId).a("defIds", defIds).p());
	}
}
