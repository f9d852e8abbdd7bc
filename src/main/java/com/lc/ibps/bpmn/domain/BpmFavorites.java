/*
 * Persistence domain for a user's favourite processes. Its two extra operations find the favourite
 * by the definition id and creator held in this object's data, not by the row id. Both DAOs are
 * resolved from the application context on first use.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesDao;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * <pre> 
 * 描述：流程个人收藏 领域对象；按数据中的流程ID和收藏人定位收藏
 * </pre>
 */
@Service
@Scope("prototype")
public class BpmFavorites extends AbstractDomain<String, BpmFavoritesPo> {

	private BpmFavoritesDao bpmFavoritesDao;
	private BpmFavoritesQueryDao bpmFavoritesQueryDao;

	@Override
	protected void init() {
	}

	/**
	 * Looked up on first call and reused by later calls on this instance.
	 */
	private BpmFavoritesDao bpmFavoritesDao() {
		if (bpmFavoritesDao == null) {
			bpmFavoritesDao = AppUtil.getBean(BpmFavoritesDao.class);
		}
		return bpmFavoritesDao;
	}

	private BpmFavoritesQueryDao bpmFavoritesQueryDao() {
		if (bpmFavoritesQueryDao == null) {
			bpmFavoritesQueryDao = AppUtil.getBean(BpmFavoritesQueryDao.class);
		}
		return bpmFavoritesQueryDao;
	}

	@Override
	protected IDao<String, BpmFavoritesPo> getInternalDao() {
		return bpmFavoritesDao();
	}

	@Override
	protected IQueryDao<String, BpmFavoritesPo> getInternalQueryDao() {
		return bpmFavoritesQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * 取消收藏人对流程的收藏
	 */
	public void removeByDefIdCreateBy() {
		// The data must be set before calling. Only defId and createBy are read; the data's own id
		// is not used.
		bpmFavoritesDao().deleteByKey("removeByDefIdCreateBy",
				b().a("defId", getData().getDefId()).a("createBy", getData().getCreateBy()).p());
	}

	/**
	 * 更新收藏人对流程收藏的序号
	 */
	public void updateSn() {
		// Sends the new sn from the data along with defId and createBy. The id argument is null,
		// so the updateSn statement chooses the row from these parameters.
		update("updateSn", null, b().a("defId", getData().getDefId()).a("createBy", getData().getCreateBy())
				.a("sn", getData().getSn()).p());
	}
}
