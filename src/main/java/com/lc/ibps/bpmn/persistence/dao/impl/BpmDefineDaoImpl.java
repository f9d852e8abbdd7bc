package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程定义 数据操作实现类；引擎表的行按流程定义记录的部署ID、引擎定义ID删除
 * </pre>
 */
@Repository
public class BpmDefineDaoImpl extends MyBatisDaoImpl<String, BpmDefinePo> implements BpmDefineDao {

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
		deleteByKey("delActDefByDefId", defId);
	}
}
