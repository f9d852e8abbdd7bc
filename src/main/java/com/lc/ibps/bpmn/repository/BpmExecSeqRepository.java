/*
 * Repository for process execution-sequence records, adding lookups by target execution ID and by
 * source process execution ID.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmExecSeq;
import com.lc.ibps.bpmn.persistence.entity.BpmExecSeqPo;

import java.util.List;

/**
 * <pre> 
 * 描述：流程执行顺序 仓库接口
 * </pre>
 */
public interface BpmExecSeqRepository extends IRepository<String, BpmExecSeqPo, BpmExecSeq> {

	public List<BpmExecSeqPo> findByTargetExecId(String targetExecId);

	public List<BpmExecSeqPo> findBySrcProcExecId(String srcProcExecId);
}
