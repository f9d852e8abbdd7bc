/*
 * Write-side data access for a user's saved favourite processes, reusing the MyBatis base DAO
 * operations for BpmFavoritesPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程个人收藏 数据操作实现类
 * </pre>
 */
@Repository
public class BpmFavoritesDaoImpl extends MyBatisDaoImpl<String, BpmFavoritesPo> implements BpmFavoritesDao {

	/**
	 * The namespace is derived from BpmFavoritesPo's class name, so it changes if that class is
	 * renamed or moved.
	 */
	@Override
	public String getNamespace() {
		return BpmFavoritesPo.class.getName();
	}
}
