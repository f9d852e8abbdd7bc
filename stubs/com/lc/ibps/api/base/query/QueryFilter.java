/*
 * Stand-in for the platform's query filter: conditions, sorts and the page of a list query.
 *
 * The statement run with a filter (queryByQueryFilter) receives getParams(), a Map with:
 * - each param added with addParamsFilter(key, value): key -> value;
 * - each field added with addFilterWithRealValue(name, value, realValue, op): name -> realValue
 *   (value when realValue is null); for IN the value is a java.util.List;
 * - "filters" -> List of Maps {"column": name, "op": "EQUAL"|"IN", "value": ...}, one per field,
 *   in the order added (always present, maybe empty). Names are checked against [A-Za-z0-9_.]+,
 *   so a generic statement may write ${f.column}; values are bound with #{f.value} or, for IN,
 *   with a foreach over f.value;
 * - "orderBySql" -> "COL_A, COL_B" (ascending, columns checked the same way) when sorts are set,
 *   for "ORDER BY ${orderBySql}"; absent otherwise.
 * The page is not in the map: the DAO reads getPage() as RowBounds, and counts the whole list
 * into the page unless the param "pageNoCountKey" is "0". A null page reads every row; a new
 * DefaultQueryFilter reads the first page of 20 rows.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

import java.util.List;
import java.util.Map;

public interface QueryFilter {

	void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op);

	void addParamsFilter(String key, Object value);

	void setFieldSortList(List<FieldSort> fieldSortList);

	Page getPage();

	void setPage(Page page);

	/** Reads the first row only. */
	void setPageLimitOne();

	Map<String, Object> getParams();
}
