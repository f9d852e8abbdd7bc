/*
 * Domain object for the recipient rows of a notification message. It has no methods of its own and
 * only gives AbstractDomain its write and query DAOs. Each DAO is fetched from the application
 * context on first use and then cached in a field.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：消息接收人 处理实现类
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmOperNotifyRecer extends AbstractDomain<String , BpmOperNotifyRecerPo>{

	private BpmOperNotifyRecerDao bpmOperNotifyRecerDao;
	
	private BpmOperNotifyRecerQueryDao bpmOperNotifyRecerQueryDao;
	
	@Override
	protected void init() {		
	}
	
	/**
	 * The lookup runs only while the field is null. Because of prototype scope, each new instance
	 * performs it once.
	 */
	private BpmOperNotifyRecerDao bpmOperNotifyRecerDao(){
		if(bpmOperNotifyRecerDao == null){
			bpmOperNotifyRecerDao = AppUtil.getBean(BpmOperNotifyRecerDao.class);
		}
		return bpmOperNotifyRecerDao;
    }

	private BpmOperNotifyRecerQueryDao bpmOperNotifyRecerQueryDao(){
		if(bpmOperNotifyRecerQueryDao == null){
			bpmOperNotifyRecerQueryDao = AppUtil.getBean(BpmOperNotifyRecerQueryDao.class);
		}
		return bpmOperNotifyRecerQueryDao;
    }

	@Override
	protected IQueryDao<String, BpmOperNotifyRecerPo> getInternalQueryDao() {
		return bpmOperNotifyRecerQueryDao();
	}

	@Override
	protected IDao<String, BpmOperNotifyRecerPo> getInternalDao() {
		return bpmOperNotifyRecerDao();
	}
}
