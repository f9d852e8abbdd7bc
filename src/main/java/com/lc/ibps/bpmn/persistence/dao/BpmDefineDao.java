package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

/**
 * <pre> 
 * 描述：流程定义 数据操作接口
 * </pre>
 */
public interface BpmDefineDao extends IDao<String, BpmDefinePo> {

	/**
	 * 删除流程定义在引擎中部署的资源（ACT_GE_BYTEARRAY）
	 */
	void delActByteArrayByDefId(String defId);

	/**
	 * 删除流程定义在引擎中的部署（ACT_RE_DEPLOYMENT）
	 */
	void delActDeployByDefId(String defId);

	/**
	 * 删除引擎中的流程定义（ACT_RE_PROCDEF）
	 */
	void delActDefByDefId(String defId);
}
