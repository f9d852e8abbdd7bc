/*
 * Stand-in for the platform's form module: its business-data service.
 */
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.cloud.entity.APIResult;

public interface IBoInstanceService {

	/**
	 * A model of the given JSON data under its definition.
	 */
	APIResult<DataObjectModel> createDataObject(DataObjectVo vo);

	/**
	 * Sets the model's data to its stored record (or its current data when nothing is stored) with
	 * the fields of its new data laid over it.
	 */
	void mergeDataObject(DataObjectModel dataObject);

	/**
	 * Stores the model's record and its sub-table records.
	 */
	APIResult<BoResultVo> save(DataObjectModel dataObject);
}
