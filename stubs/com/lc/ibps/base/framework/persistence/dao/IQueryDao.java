/*
 * Stand-in for the platform's reading DAO of one entity: runs the select statements of the
 * entity's mapper namespace. A statement key without a dot is taken in that namespace.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;

import java.util.List;

public interface IQueryDao<PK, P> {

	/** The row of the statement "get" for the id, or null. */
	P get(PK id);

	/** The first row of the statement, or null. */
	P getByKey(String key, Object params);

	List<P> findByKey(String key);

	List<P> findByKey(String key, Object params);

	/** The rows of the page; counts the whole list into the page. */
	List<P> findByKey(String key, Object params, Page page);

	/** Runs the statement with the filter's parameter map and page (see QueryFilter). */
	List<P> queryByQueryFilter(String key, QueryFilter filter);

	/** The number the statement selects (one row, one column). */
	Integer countByKey(String key, Object params);

	/** Drops the rows cached by the current MyBatis session, so the next reads go to the database. */
	void clearCache();
}
