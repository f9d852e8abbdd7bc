/*
 * Builds the business-data model of a process instance. It finds the business object bound to the
 * instance's process definition, chooses a record ID from the instance's business key or its
 * business relations, and lets the BO instance service load the saved data by merging an empty
 * JSON object into it. DataObjectHandlerImpl calls getDataObjectModelByInst to fill in a missing
 * ID or definition before a save. A failed or empty definition lookup throws BaseException, while
 * an unbound process yields null.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IBoInstanceService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：流程的业务对象数据服务。
 * 流程实例的业务数据：流程定义绑定的业务对象，以实例的业务主键（没有时取实例的主业务关联）为ID的已保存记录。
 * </pre>
 */
@Service
public class BpmBoServiceImpl implements BpmBoService {

	/** 空的新数据：与已保存记录合并即得到已保存记录 */
	private static final String EMPTY_DATA = "{}";

	@Resource
	private IBpmDefineReader bpmDefineReader;
	@Resource
	private BpmBusRelRepository bpmBusRelRepository;
	@Autowired
	private IBoDefService boDefService;
	@Autowired
	private IBoInstanceService boInstanceService;

	/**
	 * 取流程实例的业务数据模型：业务对象定义、业务主键和已保存的数据（没有保存过时为空对象）。
	 * 流程定义没有绑定业务对象时返回null。
	 */
	@Override
	public DataObjectModel getDataObjectModelByInst(IBpmProcInst instance) {
		if (BeanUtils.isEmpty(instance)) {
			return null;
		}
		// The extended definition carries the business-object binding, and a missing extension is
		// treated below like a missing binding.
		IBpmProcDefine<BpmProcExtendDefine> procDefine = bpmDefineReader.getBpmProcDefine(instance.getProcDefId());
		BpmProcExtendDefine extendDefine = procDefine.getBpmProcExtendDefine();
		ProcBoDefine boDefine = BeanUtils.isEmpty(extendDefine) ? null : extendDefine.getBoDefine();
		// An unbound process or a binding without a key means the process has no business data, so
		// callers get null and must skip their data handling.
		if (BeanUtils.isEmpty(boDefine) || StringUtil.isEmpty(boDefine.getKey())) {
			return null;
		}

		DataObjectModel dataObject = new DataObjectModel();
		// getBoDef throws instead of returning null, so the model never leaves here without a
		// definition.
		dataObject.setBoDef(getBoDef(boDefine));
		dataObject.setId(getBusinessKey(instance));
		// With "{}" as the new data, the merge adds nothing, and the model ends up holding just
		// what is already stored under the ID.
		dataObject.setNewData(EMPTY_DATA);
		boInstanceService.mergeDataObject(dataObject);
		// Clearing the placeholder means the returned model carries no new-data payload of its
		// own.
		dataObject.setNewData(null);
		return dataObject;
	}

	private BoDefPo getBoDef(ProcBoDefine boDefine) {
		String key = boDefine.getKey();
		// Without a version the definition is fetched by code alone; otherwise it is fetched by
		// code and version.
		APIResult<BoDefPo> result = BeanUtils.isEmpty(boDefine.getVersion()) ? boDefService.getByCode(key)
				: boDefService.getByCodeVersion(key, boDefine.getVersion());
		// A failed remote call is rethrown with its cause.
		if (result.isFailed()) {
			throw new BaseException(result.getCause());
		}
		if (BeanUtils.isEmpty(result.getData())) {
			// The message joins key and version, e.g. key "leave" with no version gives
			// "leave:null".
			throw new BaseException("业务对象【" + key + ":" + boDefine.getVersion() + "】不存在！");
		}
		return result.getData();
	}

	/**
	 * 实例的业务主键；实例没有时取其主业务关联（没有主关联时取第一条关联）的业务主键。
	 */
	private String getBusinessKey(IBpmProcInst instance) {
		if (StringUtil.isNotEmpty(instance.getBizKey())) {
			return instance.getBizKey();
		}
		List<BpmBusRelPo> busRels = bpmBusRelRepository.getByInst(instance.getId());
		if (BeanUtils.isEmpty(busRels)) {
			// No relations leave the model without an ID.
			return null;
		}
		for (BpmBusRelPo busRel : busRels) {
			// Comparing against Integer 1 this way also copes with a null isMain. E.g. relations
			// [A isMain=0, B isMain=1] return B's key, and [A=0, C=null] fall through to A's key.
			if (Integer.valueOf(1).equals(busRel.getIsMain())) {
				return busRel.getBusinesskey();
			}
		}
		return busRels.get(0).getBusinesskey();
	}
}
