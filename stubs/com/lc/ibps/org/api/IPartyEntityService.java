/*
 * Stand-in for the platform's organisation module: its party service, which turns parties (users,
 * orgs, roles, positions...) into their users, aliases into ids, and ids into parties.
 */
package com.lc.ibps.org.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.vo.ExtractUserVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

public interface IPartyEntityService {

	/**
	 * For each translation of the request, the users of its parties, less its removed ids.
	 */
	APIResult<PartyEntityTransResultVo> trans(PartyEntityTransVo trans);

	/**
	 * The id of each party given by type and alias, in the order given.
	 */
	APIResult<List<String>> transAlias2Id(List<ExtractUserVo> list);

	/**
	 * The parties (users and groups) with these ids.
	 */
	APIResult<List<PartyEntityPo>> findByIds(List<String> ids);
}
