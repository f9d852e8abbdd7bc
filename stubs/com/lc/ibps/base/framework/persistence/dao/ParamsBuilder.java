/*
 * Stand-in for the platform's statement-parameter builder behind b(): b().a(key, value).p()
 * gives the Map that a mapper statement receives.
 */
package com.lc.ibps.base.framework.persistence.dao;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {

	private final Map<String, Object> params = new HashMap<String, Object>();

	/** Adds one parameter. */
	public ParamsBuilder a(String key, Object value) {
		params.put(key, value);
		return this;
	}

	/** The parameters added so far. */
	public Map<String, Object> p() {
		return params;
	}
}
