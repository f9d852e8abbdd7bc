package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSuperviseRec;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseRecPo;

import java.util.List;

/**
 * <pre> 
 * 描述：督办记录 仓库接口
 * </pre>
 */
public interface BpmTaskSuperviseRecRepository extends IRepository<String, BpmTaskSuperviseRecPo, BpmTaskSuperviseRec> {

	/**
	 * 任务已不存在的督办记录
	 */
	List<BpmTaskSuperviseRecPo> findExpired();
}
