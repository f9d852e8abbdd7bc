package com.lc.ibps.bpmn.core.engine.def.handler;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

/**
 * <pre>
 * 描述：BPMN节点XML处理器的基类：子类生成写入了设置的新BPMN XML，
 * 基类把它保存为流程定义的BPMN（定义XML表、引擎的部署，并清除定义缓存）。
 * </pre>
 *
 * @param <T> 写入节点的设置
 */
public abstract class AbstractBpmnNodeXmlHandler<T> {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Resource
	protected BpmDefineRepository bpmDefineRepository;

	/**
	 * 把设置写入流程定义中的节点并保存。
	 *
	 * @param defId 流程定义ID
	 * @param nodeId 节点ID
	 * @param object 设置
	 */
	public void saveBpmnNodeXml(String defId, String nodeId, T object) {
		String bpmnXml = genNewXml(defId, nodeId, object);
		BpmDefine bpmDefine = bpmDefineRepository.newInstance();
		bpmDefine.updateBpmnXml(defId, bpmnXml);
	}

	/**
	 * 按流程定义ID取其BPMN XML，生成写入了设置的新BPMN XML。
	 */
	protected abstract String genNewXml(String defId, String nodeId, T object);

	/**
	 * 在给定的BPMN XML中把设置写入节点，返回新的BPMN XML。
	 */
	public abstract String genNewXmlByBpmnXml(String bpmnXml, String nodeId, T object);

}
