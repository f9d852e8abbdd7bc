/*
 * Domain object for operation log records. It adds no behaviour of its own and only gives
 * AbstractDomain its write and query DAOs. Each DAO is fetched from the application context on
 * first use and then kept in a field.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：操作日志 处理实现类
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmOperLog extends AbstractDomain<String , BpmOperLogPo>{

	private BpmOperLogDao bpmOperLogDao;
	private BpmOperLogQueryDao bpmOperLogQueryDao;
	
	@Override
	protected void init() {		
	}
	
	/**
	 * The lookup runs once per domain instance. Because the class is prototype-scoped, each newly
	 * obtained instance repeats it.
	 */
	private BpmOperLogDao bpmOperLogDao(){
		if(bpmOperLogDao == null){
			bpmOperLogDao = AppUtil.getBean(BpmOperLogDao.class);
		}
		return bpmOperLogDao;
    }

	private BpmOperLogQueryDao bpmOperLogQueryDao(){
		if(bpmOperLogQueryDao == null){
			bpmOperLogQueryDao = AppUtil.getBean(BpmOperLogQueryDao.class);
		}
		return bpmOperLogQueryDao;
    }

	@Override
	protected IQueryDao<String, BpmOperLogPo> getInternalQueryDao() {
		return bpmOperLogQueryDao();
	}


	@Override
	protected IDao<String, BpmOperLogPo> getInternalDao() {
		return bpmOperLogDao();
	}
}
