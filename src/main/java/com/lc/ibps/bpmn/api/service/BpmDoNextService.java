/*
 * Two hooks that receive the same DoNextModel, one before handling and one after.
 */
package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.event.DoNextModel;

/**
 * <pre>
 * 描述：任务办理前后的处理（业务数据、前后置处理器）
 * </pre>
 */
public interface BpmDoNextService {

	void before(DoNextModel model);

	void after(DoNextModel model);

}
