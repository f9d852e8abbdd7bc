/*
 * Persistence domain for links between process data and business records. Its one extra operation
 * deletes links by the business key and form identifier held in this object's data. Both DAOs are
 * looked up from the application context on first use and reused for the life of the instance.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelDao;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程业务关联 处理实现类
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmBusRel extends AbstractDomain<String, BpmBusRelPo> {

	private BpmBusRelDao bpmBusRelDao;
	private BpmBusRelQueryDao bpmBusRelQueryDao;

	@Override
	protected void init() {
	}

	/**
	 * Fetched lazily; the field stays null until this getter first runs.
	 */
	private BpmBusRelDao bpmBusRelDao() {
		if (bpmBusRelDao == null) {
			bpmBusRelDao = AppUtil.getBean(BpmBusRelDao.class);
		}
		return bpmBusRelDao;
	}

	private BpmBusRelQueryDao bpmBusRelQueryDao() {
		if (bpmBusRelQueryDao == null) {
			bpmBusRelQueryDao = AppUtil.getBean(BpmBusRelQueryDao.class);
		}
		return bpmBusRelQueryDao;
	}

	@Override
	protected IDao<String, BpmBusRelPo> getInternalDao() {
		return bpmBusRelDao();
	}

	@Override
	protected IQueryDao<String, BpmBusRelPo> getInternalQueryDao() {
		return bpmBusRelQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	/**
	 * 删除本对象的业务主键与表单标识对应的关联。
	 *
	 * @param isMain 删除主表的关联（真）或子表的关联（假）
	 */
	public void delByBusKey(boolean isMain) {
		// The data must be set before calling. Only its business key and form identifier are read,
		// not its id.
		BpmBusRelPo po = getData();
		// The flag is sent as 1 for main-table links and 0 for sub-table links, so the statement
		// receives an integer rather than a boolean.
		bpmBusRelDao().deleteByKey("delByBusKey", b().a("businessKey", po.getBusinesskey())
				.a("formIdentify", po.getFormIdentify()).a("isMain", isMain ? 1 : 0).p());
	}
}
