/*
 * Stores history records of process instances and walks their parent links. getTopBpmProcInst
 * climbs from an instance to its topmost ancestor through the base class's get. findIdsByParentId
 * collects an instance id with its child ids through the recursive collectChildIds. The other
 * lookups pass definition keys or ids to named statements of BpmInstHisQueryDao.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.domain.BpmInstHis;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程实例历史 仓库实现类
 * </pre>
 */
@Repository
public class BpmInstHisRepositoryImpl extends AbstractRepository<String, BpmInstHisPo, BpmInstHis> implements BpmInstHisRepository {
	@Resource
	private BpmInstHisQueryDao bpmInstHisQueryDao;

	@Override
	protected Class<BpmInstHisPo> getPoClass() {
		return BpmInstHisPo.class;
	}

	@Override
	public BpmInstHis newInstance() {
		BpmInstHis bpmInstHis = new BpmInstHis();
		bpmInstHis.setData(new BpmInstHisPo());
		return bpmInstHis;
	}

	@Override
	public BpmInstHis newInstance(BpmInstHisPo po) {
		BpmInstHis bpmInstHis = new BpmInstHis();
		bpmInstHis.setData(po);
		return bpmInstHis;
	}

	@Override
	protected IQueryDao<String, BpmInstHisPo> getQueryDao() {
		return bpmInstHisQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public IBpmProcInst getTopBpmProcInst(String id) {
		// Follows parentInstId through get until a record's parent id satisfies
		// StringValidator.isZeroEmpty or the parent cannot be found; the last record read is
		// returned, and null comes back only when id itself is unknown.
		BpmInstHisPo inst = get(id);
		while (inst != null && !StringValidator.isZeroEmpty(inst.getParentInstId())) {
			BpmInstHisPo parent = get(inst.getParentInstId());
			if (parent == null) {
				break;
			}
			inst = parent;
		}
		return inst;
	}

	@Override
	public List<String> findIdsByParentId(String parentId, boolean isIncludeChild) {
		List<String> ids = new ArrayList<String>();
		// The starting id comes first and is not added again by the walk, because collectChildIds
		// skips ids already in the list.
		ids.add(parentId);
		collectChildIds(parentId, isIncludeChild, ids);
		return ids;
	}

	private void collectChildIds(String parentId, boolean isIncludeChild, List<String> ids) {
		// Depth-first; when isIncludeChild is false, only direct children are added. Example: A
		// has children B and D, and B has C, giving [A, B, C, D] with children included and [A, B,
		// D] otherwise.
		for (BpmInstHisPo child : bpmInstHisQueryDao.findByKey("getByParentId", parentId)) {
			// Skipping ids already listed keeps the list free of duplicates and stops a second
			// descent into the same instance.
			if (ids.contains(child.getId())) {
				continue;
			}
			ids.add(child.getId());
			if (isIncludeChild) {
				collectChildIds(child.getId(), true, ids);
			}
		}
	}

	@Override
	public List<BpmInstHisPo> findByDefKeyFormal(String defKey, String formal) {
		return bpmInstHisQueryDao.findByKey("getByDefKeyFormal", b().a("defKey", defKey).a("formal", formal).p());
	}

	@Override
	public List<BpmInstHisPo> findByDefId(List<String> defIds) {
		return bpmInstHisQueryDao.findByKey("getListByDefIds", b().a("defIds", defIds).p());
	}
}
