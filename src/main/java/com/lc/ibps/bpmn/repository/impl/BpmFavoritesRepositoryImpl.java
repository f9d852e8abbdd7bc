/*
 * Stores users' favourite process definitions. The base repository reaches BpmFavoritesPo through
 * the DAO returned by getQueryDao, and newInstance wraps records in BpmFavorites. The lookups by
 * creator, and by definition plus creator, go through the base class's keyed single-record read
 * with named statements.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmFavorites;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import com.lc.ibps.bpmn.repository.BpmFavoritesRepository;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程个人收藏 仓库实现类
 * </pre>
 */
@Repository
public class BpmFavoritesRepositoryImpl extends AbstractRepository<String, BpmFavoritesPo, BpmFavorites> implements BpmFavoritesRepository {
	@Resource
	private BpmFavoritesQueryDao bpmFavoritesQueryDao;

	@Override
	protected Class<BpmFavoritesPo> getPoClass() {
		return BpmFavoritesPo.class;
	}

	@Override
	public BpmFavorites newInstance() {
		// A fresh empty record is attached so callers can fill the new favourite before saving it.
		BpmFavoritesPo po = new BpmFavoritesPo();
		BpmFavorites bpmFavorites = new BpmFavorites();
		bpmFavorites.setData(po);
		return bpmFavorites;
	}

	@Override
	public BpmFavorites newInstance(BpmFavoritesPo po) {
		BpmFavorites bpmFavorites = new BpmFavorites();
		bpmFavorites.setData(po);
		return bpmFavorites;
	}

	@Override
	protected IQueryDao<String, BpmFavoritesPo> getQueryDao() {
		return bpmFavoritesQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Uses the same cache name as the form-rights and reminder repositories, not the
		// running-instance name.
		return "ibps.bpm.def";
	}

	@Override
	public BpmFavoritesPo getLastByCreateBy(String currentUserId) {
		// Returns the record the statement "getLastByCreateBy" selects for the user; the key
		// currentUserId must match the name the statement reads.
		return this.getByKey("getLastByCreateBy", b().a("currentUserId", currentUserId).p());
	}

	@Override
	public BpmFavoritesPo getByDefIdCreateBy(String currentUserId, String defId) {
		// Builds the two-key parameter map (currentUserId, defId) and delegates to the map
		// overload, so both overloads run the same statement.
		return getByDefIdCreateBy(b().a("currentUserId", currentUserId).a("defId", defId).p());
	}

	@Override
	public BpmFavoritesPo getByDefIdCreateBy(Map<String, Object> params) {
		return this.getByKey("getByDefIdCreateBy", params);
	}
}
