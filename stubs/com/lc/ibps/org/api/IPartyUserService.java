/*
 * Stand-in for the platform's organisation module: its user service, which hands out a user account
 * by id.
 */
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

public interface IPartyUserService {

	/**
	 * The user with this id; the data is null when there is none.
	 */
	APIResult<PartyUserPo> get(String userId);
}
