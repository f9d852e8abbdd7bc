/*
 * Stand-in for the platform's repository of one entity: reads its rows (P) and makes its domain
 * objects (D) that write them.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.query.QueryFilter;

import java.util.List;
import java.util.Map;

public interface IRepository<PK, P, D> {

	/** A domain object with empty data. */
	D newInstance();

	/** A domain object holding po. */
	D newInstance(P po);

	P get(PK id);

	/** Every row: the statement "query" without filters. */
	List<P> findAll();

	/** The rows of the ids that exist, in the order of the ids. */
	List<P> findByIds(List<PK> ids);

	/** The rows of the statement; idsStatement names its id-only twin (the platform's cache key). */
	List<P> findByKey(String statement, String idsStatement, Map<String, Object> params);

	/** The rows of the statement "query" with the filter (see QueryFilter). */
	List<P> query(QueryFilter queryFilter);

	/** Until removeForUpdate, reads on this thread go to the database, not to cached rows. */
	void setForUpdate();

	void removeForUpdate();
}
