/*
 * Stand-in for the platform's query operators: how a filter field compares a column with its
 * value. A statement that reads the "filters" list of a QueryFilter gets the name of the operator.
 */
package com.lc.ibps.api.base.query;

public enum QueryOP {
	/** column = value */
	EQUAL,
	/** column IN (values); the value is a list */
	IN
}
