/*
 * Stand-in for the platform's MyBatis writing DAO base: runs the statements "create", "update"
 * and "delete" and the named update and delete statements of the entity's mapper namespace,
 * beside the reads it has from MyBatisQueryDaoImpl.
 */
package com.lc.ibps.base.db.ddd.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;

public abstract class MyBatisDaoImpl<PK, P> extends MyBatisQueryDaoImpl<PK, P> implements IDao<PK, P> {

	@Override
	public void create(P po) {
		sqlSessionTemplate().insert("create", po);
	}

	@Override
	public void update(P po) {
		sqlSessionTemplate().update("update", po);
	}

	@Override
	public void delete(PK id) {
		sqlSessionTemplate().delete("delete", id);
	}

	@Override
	public int updateByKey(String key, Object params) {
		return sqlSessionTemplate().update(key, params);
	}

	@Override
	public int deleteByKey(String key, Object params) {
		return sqlSessionTemplate().delete(key, params);
	}
}
