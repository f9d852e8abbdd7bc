/*
 * Stand-in for the platform's writing DAO of one entity: runs the insert, update and delete
 * statements of the entity's mapper namespace ("create", "update", "delete" and named ones).
 */
package com.lc.ibps.base.framework.persistence.dao;

public interface IDao<PK, P> {

	/** Statement "create" with the entity. */
	void create(P po);

	/** Statement "update" with the entity. */
	void update(P po);

	/** Statement "delete" with the id. */
	void delete(PK id);

	/** Runs the named update statement; returns the rows changed. */
	int updateByKey(String key, Object params);

	/** Runs the named delete statement; returns the rows removed. */
	int deleteByKey(String key, Object params);
}
