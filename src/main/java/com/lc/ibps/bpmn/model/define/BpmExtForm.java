/*
 * Extends the serializable process form with pre- and post-handler strings; each stays null until
 * set, and neither is checked or parsed here.
 */
package com.lc.ibps.bpmn.model.define;

import com.lc.ibps.bpmn.api.model.node.IExtForm;

/**
 * <pre>
 * 描述：流程的全局表单，带前置、后置处理器
 * </pre>
 */
public class BpmExtForm extends BpmForm implements IExtForm {

	private static final long serialVersionUID = 1L;

	private String prevHandler;
	private String postHandler;

	@Override
	public String getPrevHandler() {
		return prevHandler;
	}

	public void setPrevHandler(String prevHandler) {
		this.prevHandler = prevHandler;
	}

	@Override
	public String getPostHandler() {
		return postHandler;
	}

	public void setPostHandler(String postHandler) {
		this.postHandler = postHandler;
	}

}
