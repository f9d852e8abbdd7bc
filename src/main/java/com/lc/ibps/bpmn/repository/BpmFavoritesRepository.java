package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmFavorites;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

import java.util.Map;

/**
 * <pre> 
 * 描述：流程个人收藏 仓库接口
 * </pre>
 */
public interface BpmFavoritesRepository extends IRepository<String, BpmFavoritesPo, BpmFavorites> {

	/**
	 * 用户序号最大的收藏
	 */
	BpmFavoritesPo getLastByCreateBy(String currentUserId);

	/**
	 * 用户对流程的收藏
	 */
	BpmFavoritesPo getByDefIdCreateBy(String currentUserId, String defId);

	/**
	 * 用户对流程的收藏；params：currentUserId、defId
	 */
	BpmFavoritesPo getByDefIdCreateBy(Map<String, Object> params);
}
