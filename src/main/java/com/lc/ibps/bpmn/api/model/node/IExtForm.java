/*
 * Form description that also exposes the names of a pre-handler and a post-handler.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.model.form.IForm;

/**
 * <pre>
 * 描述：流程的全局表单，带前置、后置处理器
 * </pre>
 */
public interface IExtForm extends IForm {

	String getPrevHandler();

	String getPostHandler();

}
