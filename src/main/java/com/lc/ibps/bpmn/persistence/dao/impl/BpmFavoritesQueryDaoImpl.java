/*
 * Read-side data access for favourite process records, binding the inherited MyBatis query methods
 * to BpmFavoritesPo.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmFavoritesQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程个人收藏 数据查询实现类
 * </pre>
 */
@Repository
public class BpmFavoritesQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmFavoritesPo> implements BpmFavoritesQueryDao {

	/**
	 * Returns BpmFavoritesPo's fully qualified class name, matching the namespace the write DAO
	 * for this entity reports.
	 */
	@Override
	public String getNamespace() {
		return BpmFavoritesPo.class.getName();
	}
}
