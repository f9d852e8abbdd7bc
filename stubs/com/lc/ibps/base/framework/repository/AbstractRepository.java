/*
 * Stand-in for the platform's repository base: reads the entity's rows through its query DAO
 * (getQueryDao). There is no cache: getInternalCacheName only names the cache region; the
 * for-update mark makes reads drop the current MyBatis session's cached rows first.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.dao.ParamsBuilder;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

public abstract class AbstractRepository<PK, P, D> implements IRepository<PK, P, D> {

	private final ThreadLocal<Boolean> forUpdate = new ThreadLocal<Boolean>();

	protected abstract Class<P> getPoClass();

	protected abstract IQueryDao<PK, P> getQueryDao();

	public abstract String getInternalCacheName();

	@Override
	public P get(PK id) {
		return queryDao().get(id);
	}

	@Override
	public List<P> findAll() {
		DefaultQueryFilter filter = new DefaultQueryFilter();
		filter.setPage(null);
		return query(filter);
	}

	@Override
	public List<P> findByIds(List<PK> ids) {
		List<P> rows = new ArrayList<P>();
		for (PK id : ids) {
			P row = get(id);
			if (row != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	@Override
	public List<P> findByKey(String statement, String idsStatement, Map<String, Object> params) {
		return queryDao().findByKey(statement, params);
	}

	protected P getByKey(String statement, Object params) {
		return queryDao().getByKey(statement, params);
	}

	@Override
	public List<P> query(QueryFilter queryFilter) {
		return queryDao().queryByQueryFilter("query", queryFilter);
	}

	/** The full rows of a list of rows that carry only their ids. */
	@SuppressWarnings("unchecked")
	protected List<P> transferPoList(List<P> idRows) {
		PropertyDescriptor id = BeanUtils.getPropertyDescriptor(getPoClass(), "id");
		List<PK> ids = new ArrayList<PK>();
		for (P row : idRows) {
			ids.add((PK) ReflectionUtils.invokeMethod(id.getReadMethod(), row));
		}
		return findByIds(ids);
	}

	@Override
	public void setForUpdate() {
		forUpdate.set(Boolean.TRUE);
		getQueryDao().clearCache();
	}

	@Override
	public void removeForUpdate() {
		forUpdate.remove();
	}

	protected ParamsBuilder b() {
		return new ParamsBuilder();
	}

	private IQueryDao<PK, P> queryDao() {
		if (Boolean.TRUE.equals(forUpdate.get())) {
			getQueryDao().clearCache();
		}
		return getQueryDao();
	}
}
