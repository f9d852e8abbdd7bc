/*
 * Write DAO for process definitions that also removes the engine's resource, deployment and
 * definition rows for a definition ID, each through its own named delete statement.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程定义 数据操作实现类；引擎表的行按流程定义记录的部署ID、引擎定义ID删除
 * </pre>
 */
@Repository
public class BpmDefineDaoImpl extends MyBatisDaoImpl<String, BpmDefinePo> implements BpmDefineDao {

	/**
	 * Used only by delActDefByDefId, to clear the engine runtime data of the definition's
	 * instances.
	 */
	@Resource
	private ActExecutionDao actExecutionDao;

	@Override
	public String getNamespace() {
		return BpmDefinePo.class.getName();
	}

	@Override
	public void delActByteArrayByDefId(String defId) {
		deleteByKey("delActByteArrayByDefId", defId);
	}

	@Override
	public void delActDeployByDefId(String defId) {
		deleteByKey("delActDeployByDefId", defId);
	}

	@Override
	public void delActDefByDefId(String defId) {
		// 引擎中该定义的流程实例引用它，先删除其运行数据
		actExecutionDao.delByInstList(sqlSessionTemplate().<String>selectList("findActInstIdsByDefId", defId));
		// Runs after the instance cleanup; when the definition has no instances, delByInstList
		// returns at once and only this delete has any effect.
		deleteByKey("delActDefByDefId", defId);
	}
}
