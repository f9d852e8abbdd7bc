/*
 * Saves one process-instance operation log record when run, so the write can be handed to an
 * executor. The record must be set by constructor or setter before run. run fetches the repository
 * bean from the application context and saves the record through a domain object.
 */
package com.lc.ibps.bpmn.model;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.domain.BpmOperLog;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.repository.BpmOperLogRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程实例操作日志记录
 */
public class BpmOperLogThread implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(BpmOperLogThread.class);
    private BpmOperLogPo bpmOperLogPo;
    
    public BpmOperLogThread() {}

    public BpmOperLogThread(BpmOperLogPo bpmOperLogPo) {
		super();
		this.bpmOperLogPo = bpmOperLogPo;
	}
	
	public BpmOperLogPo getBpmOperLogPo() {
		return bpmOperLogPo;
	}

	public void setBpmOperLogPo(BpmOperLogPo bpmOperLogPo) {
		this.bpmOperLogPo = bpmOperLogPo;
	}

	@Override
	public void run() {
		// A missing or empty record means nothing is saved and nothing is logged.
		if (BeanUtils.isEmpty(bpmOperLogPo)) {
			return;
		}
		logger.debug("流程操作日志记录：流程定义key：{},操作类型：{},操作人：{}", bpmOperLogPo.getProcDefKey(), bpmOperLogPo.getOperType(), bpmOperLogPo.getCreateBy());
		BpmOperLogRepository bpmOperLogRepository = AppUtil.getBean(BpmOperLogRepository.class);
		BpmOperLog bpmOperLogDomain = bpmOperLogRepository.newInstance(bpmOperLogPo);
		bpmOperLogDomain.save();
	}

}
