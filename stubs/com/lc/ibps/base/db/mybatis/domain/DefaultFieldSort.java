/*
 * Stand-in for the platform's MyBatis sort field: orders a query by one column, ascending.
 */
package com.lc.ibps.base.db.mybatis.domain;

import com.lc.ibps.api.base.query.FieldSort;

public class DefaultFieldSort implements FieldSort {

	private final String field;

	public DefaultFieldSort(String field) {
		this.field = field;
	}

	@Override
	public String getField() {
		return field;
	}
}
