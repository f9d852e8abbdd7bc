/*
 * Keeps a node's trigger flows and their parameter rows in step, saving or deleting a flow
 * together with its parameters. saveCascade writes the current data and then replaces its
 * parameters, and deleteByIdsCascade removes parameters before the flow. save(defId, nodes)
 * rebuilds each node's trigger flows: it deletes the old ones, then saves each new one through
 * this same instance. The DAOs and the repository are fetched on first use and cached on the
 * instance.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerFlowQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTrigerParamDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerParamPo;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：触发流程 领域对象；触发流程与其参数一起保存、删除
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmTrigerFlow extends AbstractDomain<String, BpmTrigerFlowPo> {

	/**
	 * Filled by the accessors below on first use.
	 */
	private BpmTrigerFlowDao bpmTrigerFlowDao;
	private BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao;
	private BpmTrigerParamDao bpmTrigerParamDao;
	private BpmTrigerFlowRepository bpmTrigerFlowRepository;

	@Override
	protected void init() {
	}

	private BpmTrigerFlowDao bpmTrigerFlowDao() {
		if (bpmTrigerFlowDao == null) {
			bpmTrigerFlowDao = AppUtil.getBean(BpmTrigerFlowDao.class);
		}
		return bpmTrigerFlowDao;
	}

	private BpmTrigerFlowQueryDao bpmTrigerFlowQueryDao() {
		if (bpmTrigerFlowQueryDao == null) {
			bpmTrigerFlowQueryDao = AppUtil.getBean(BpmTrigerFlowQueryDao.class);
		}
		return bpmTrigerFlowQueryDao;
	}

	private BpmTrigerParamDao bpmTrigerParamDao() {
		if (bpmTrigerParamDao == null) {
			bpmTrigerParamDao = AppUtil.getBean(BpmTrigerParamDao.class);
		}
		return bpmTrigerParamDao;
	}

	private BpmTrigerFlowRepository bpmTrigerFlowRepository() {
		if (bpmTrigerFlowRepository == null) {
			bpmTrigerFlowRepository = AppUtil.getBean(BpmTrigerFlowRepository.class);
		}
		return bpmTrigerFlowRepository;
	}

	@Override
	protected IDao<String, BpmTrigerFlowPo> getInternalDao() {
		return bpmTrigerFlowDao();
	}

	@Override
	protected IQueryDao<String, BpmTrigerFlowPo> getInternalQueryDao() {
		return bpmTrigerFlowQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * 保存触发流程及其参数（原参数被替换）
	 */
	public void saveCascade() {
		// Save first so that getId() returns the id of the stored flow, which the parameter rows
		// point to.
		this.save();
		String trigerFlowId = getId();
		// Old parameters are removed even when the new list is empty, so saving a flow with no
		// parameters clears them.
		bpmTrigerParamDao().deleteByKey("deleteByTrigerFlowId", trigerFlowId);
		List<BpmTrigerParamPo> params = getData().getBpmTrigerParamPoList();
		if (BeanUtils.isEmpty(params)) {
			return;
		}
		for (BpmTrigerParamPo param : params) {
			// Every parameter gets a fresh id, so ids that came in with the data are not reused
			// after the delete above.
			param.setId(UniqueIdUtil.getId());
			param.setTrigerFlowId(trigerFlowId);
			bpmTrigerParamDao().create(param);
		}
	}

	/**
	 * 删除触发流程及其参数
	 * @param ids
	 */
	public void deleteByIdsCascade(String[] ids) {
		for (String id : ids) {
			// Parameters go first, so no parameter row is left pointing at a deleted flow id.
			bpmTrigerParamDao().deleteByKey("deleteByTrigerFlowId", id);
			delete(id);
		}
	}

	/**
	 * 按流程设置保存各节点的触发流程：节点原有的触发流程被替换
	 * @param defId
	 * @param nodes
	 */
	public void save(String defId, List<BpmDefineNode> nodes) {
		for (BpmDefineNode node : nodes) {
			// Existing flows for this definition and node are deleted with their parameters before
			// the new list is written, so the node ends up with exactly the flows in
			// node.getTrigerFlows().
			List<BpmTrigerFlowPo> olds = bpmTrigerFlowRepository().findByDefIdAndNodeId(defId, node.getId());
			for (BpmTrigerFlowPo old : olds) {
				deleteByIdsCascade(new String[] { old.getId() });
			}
			List<BpmTrigerFlowPo> trigerFlows = node.getTrigerFlows();
			// A node with no flows in the setting just loses its old ones.
			if (BeanUtils.isEmpty(trigerFlows)) {
				continue;
			}
			for (BpmTrigerFlowPo trigerFlow : trigerFlows) {
				// The id is cleared and the definition and node are set from the arguments, which
				// ties each incoming flow to this node whatever ids or keys it carried. The
				// instance's data is replaced for each flow before saveCascade.
				trigerFlow.setId(null);
				trigerFlow.setDefId(defId);
				trigerFlow.setNodeId(node.getId());
				this.setData(trigerFlow);
				this.saveCascade();
			}
		}
	}
}
