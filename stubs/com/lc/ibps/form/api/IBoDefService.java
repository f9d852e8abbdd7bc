/*
 * Stand-in for the platform's form module: its business-object definition service.
 */
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.cloud.entity.APIResult;

public interface IBoDefService {

	/**
	 * The latest version of the definition with this code; the data is null when there is none.
	 */
	APIResult<BoDefPo> getByCode(String code);

	/**
	 * The definition with this code and version; the data is null when there is none.
	 */
	APIResult<BoDefPo> getByCodeVersion(String code, Integer version);
}
