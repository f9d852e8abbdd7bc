package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

/**
 * <pre> 
 * 描述：消息接收人 数据写入接口
 * </pre>
 */
public interface BpmOperNotifyRecerDao extends IDao<String, BpmOperNotifyRecerPo> {

	/**
	 * 删除消息的全部接收人
	 * @param notifyId 消息ID
	 */
	void deleteByMainId(String notifyId);

	/**
	 * 标记接收人已读
	 * @param notifyId 消息ID
	 * @param receiverId 接收人ID
	 */
	void read(String notifyId, String receiverId);
}
