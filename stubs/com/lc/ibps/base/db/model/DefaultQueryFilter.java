/*
 * Stand-in for the platform's query filter: holds the fields, params, sorts and page of a list
 * query and turns them into the statement's parameter map (keys described in QueryFilter).
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DefaultQueryFilter implements QueryFilter {

	private static final int DEFAULT_PAGE_SIZE = 20;
	/** Names that may stand in SQL as columns. */
	private static final Pattern COLUMN = Pattern.compile("[A-Za-z0-9_.]+");

	private final List<Map<String, Object>> filters = new ArrayList<Map<String, Object>>();
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private List<FieldSort> fieldSortList = new ArrayList<FieldSort>();
	private Page page = new Page(1, DEFAULT_PAGE_SIZE);

	@Override
	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		Map<String, Object> filter = new HashMap<String, Object>();
		filter.put("column", column(name));
		filter.put("op", op.name());
		Object bound = realValue != null ? realValue : value;
		filter.put("value", op == QueryOP.IN ? toList(bound) : bound);
		filters.add(filter);
	}

	@Override
	public void addParamsFilter(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public void setFieldSortList(List<FieldSort> fieldSortList) {
		this.fieldSortList = fieldSortList == null ? new ArrayList<FieldSort>() : fieldSortList;
	}

	@Override
	public Page getPage() {
		return page;
	}

	@Override
	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public void setPageLimitOne() {
		this.page = new Page(1, 1);
	}

	@Override
	public Map<String, Object> getParams() {
		Map<String, Object> map = new HashMap<String, Object>(params);
		for (Map<String, Object> filter : filters) {
			map.put((String) filter.get("column"), filter.get("value"));
		}
		map.put("filters", new ArrayList<Map<String, Object>>(filters));
		if (!fieldSortList.isEmpty()) {
			StringBuilder orderBy = new StringBuilder();
			for (FieldSort sort : fieldSortList) {
				if (orderBy.length() > 0) {
					orderBy.append(", ");
				}
				orderBy.append(column(sort.getField()));
			}
			map.put("orderBySql", orderBy.toString());
		}
		return map;
	}

	private static String column(String name) {
		if (name == null || !COLUMN.matcher(name).matches()) {
			throw new IllegalArgumentException("not a column name: " + name);
		}
		return name;
	}

	private static List<Object> toList(Object value) {
		if (value instanceof Collection) {
			return new ArrayList<Object>((Collection<?>) value);
		}
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		List<Object> list = new ArrayList<Object>();
		if (value != null) {
			list.add(value);
		}
		return list;
	}
}
