package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmBusRel;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程业务关联 仓库接口
 * </pre>
 */
public interface BpmBusRelRepository extends IRepository<String, BpmBusRelPo, BpmBusRel> {

	/**
	 * 业务主键与表单标识对应的关联，没有时为 null。
	 */
	public BpmBusRelPo getByBusKey(String businessKey, String formIdentify);

	/**
	 * 实例的关联，主表的在前。
	 */
	public List<BpmBusRelPo> getByInst(String instId);
}
