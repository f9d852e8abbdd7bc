/*
 * Stand-in for the platform's sort field of a query: the column a list is ordered by, ascending.
 */
package com.lc.ibps.api.base.query;

public interface FieldSort {

	String getField();
}
