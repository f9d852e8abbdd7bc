/*
 * Callback contract that receives a process instance with a data object model, so an
 * implementation can adjust the model for that instance.
 */
package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * <pre>
 * 描述：业务数据保存前按流程实例处理数据模型
 * </pre>
 */
public interface DataObjectHandler {

	void handSaveData(IBpmProcInst instance, DataObjectModel dataObject);

}
