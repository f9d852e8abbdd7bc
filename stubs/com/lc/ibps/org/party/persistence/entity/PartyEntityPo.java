/*
 * Stand-in for the platform's organisation module: a party (a user, an org, a role, a position...)
 * with its type and name.
 */
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

public class PartyEntityPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String partyType;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPartyType() {
		return partyType;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
