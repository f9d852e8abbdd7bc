/*
 * Stand-in for the platform's domain object base: one entity (its data) with the writes of its
 * table. Subclasses name their DAOs (getInternalDao, getInternalQueryDao); create, update and
 * delete run the mapper statements "create", "update" and "delete" through them, and subclasses
 * extend those steps by overriding create, updateInternal and deleteInternal. The entity's id is
 * its bean property "id". There is no cache: getInternalCacheName only names the entity's cache
 * region, and evict drops what the current MyBatis session holds.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.dao.ParamsBuilder;

import org.springframework.beans.PropertyAccessorFactory;

public abstract class AbstractDomain<PK, P> {

	private P data;

	/** Runs init() once, when the object is made. */
	protected AbstractDomain() {
		init();
	}

	protected abstract void init();

	protected abstract IDao<PK, P> getInternalDao();

	protected abstract IQueryDao<PK, P> getInternalQueryDao();

	public String getInternalCacheName() {
		return getClass().getName();
	}

	public void setData(P data) {
		this.data = data;
	}

	public P getData() {
		return data;
	}

	/** The id of the data, or null. */
	@SuppressWarnings("unchecked")
	public PK getId() {
		return data == null ? null : (PK) PropertyAccessorFactory.forBeanPropertyAccess(data).getPropertyValue("id");
	}

	/** Inserts the data, giving it a new id when it has none. */
	public void create() {
		if (isEmpty(getId())) {
			PropertyAccessorFactory.forBeanPropertyAccess(data).setPropertyValue("id", UniqueIdUtil.getId());
		}
		getInternalDao().create(data);
	}

	public void update() {
		updateInternal();
	}

	protected void updateInternal() {
		getInternalDao().update(data);
	}

	public void delete(PK id) {
		deleteInternal(id);
	}

	protected void deleteInternal(PK id) {
		getInternalDao().delete(id);
	}

	public void deleteByIds(PK[] ids) {
		for (PK id : ids) {
			delete(id);
		}
	}

	/** Creates the data when it has no id or its row does not exist yet, else updates it. */
	public void save() {
		PK id = getId();
		if (isEmpty(id) || getInternalQueryDao().get(id) == null) {
			create();
		} else {
			update();
		}
	}

	public void save(P data) {
		setData(data);
		save();
	}

	/**
	 * Runs the named update statement with params. ids: the id, or list of ids, of the rows it
	 * changes (the platform evicts them from its cache; the statement gets only params).
	 */
	protected void update(String key, Object ids, Object params) {
		getInternalDao().updateByKey(key, params);
	}

	/** Drops the current MyBatis session's cached rows, so the row of the id is read again. */
	protected void evict(PK id) {
		getInternalQueryDao().clearCache();
	}

	protected ParamsBuilder b() {
		return new ParamsBuilder();
	}

	private static boolean isEmpty(Object id) {
		return id == null || id.toString().trim().isEmpty();
	}
}
