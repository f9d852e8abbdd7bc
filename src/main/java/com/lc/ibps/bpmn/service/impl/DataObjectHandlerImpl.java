package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：业务数据保存前按流程实例补全数据模型：
 * 模型没有ID时用流程实例的业务主键（同一实例的数据保存为同一条记录），没有业务对象定义时用流程绑定的业务对象。
 * </pre>
 */
@Service
public class DataObjectHandlerImpl implements DataObjectHandler {

	@Resource
	private BpmBoService bpmBoService;

	/**
	 * Leaves a complete model alone and otherwise fills only its blanks from the instance's
	 * business-data model.
	 */
	@Override
	public void handSaveData(IBpmProcInst instance, DataObjectModel dataObject) {
		// When both ID and definition are set, no definition or relation lookup happens at all.
		if (StringUtil.isNotEmpty(dataObject.getId()) && BeanUtils.isNotEmpty(dataObject.getBoDef())) {
			return;
		}
		DataObjectModel instData = bpmBoService.getDataObjectModelByInst(instance);
		if (BeanUtils.isEmpty(instData)) {
			// A process without a bound business object leaves the model exactly as the caller
			// gave it.
			return;
		}
		// Only empty fields are filled, so an ID or definition the caller already set always wins
		// over the instance's.
		if (StringUtil.isEmpty(dataObject.getId())) {
			dataObject.setId(instData.getId());
		}
		if (BeanUtils.isEmpty(dataObject.getBoDef())) {
			dataObject.setBoDef(instData.getBoDef());
		}
	}
}
