/*
 * Stand-in for the platform's organisation module: its user service, reading the people of the
 * stand-in's table PARTY_USER.
 */
package com.lc.ibps.org.api.impl;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

@Service
public class PartyUserServiceImpl implements IPartyUserService {

	static final String USER_COLUMNS = "ID, FULLNAME, EMAIL, MOBILE, WECHAT";

	static final RowMapper<PartyUserPo> USER_MAPPER = (rs, rowNum) -> {
		PartyUserPo user = new PartyUserPo();
		user.setUserId(rs.getString("ID"));
		user.setFullname(rs.getString("FULLNAME"));
		user.setEmail(rs.getString("EMAIL"));
		user.setMobile(rs.getString("MOBILE"));
		user.setWechat(rs.getString("WECHAT"));
		return user;
	};

	private final JdbcTemplate jdbcTemplate;

	public PartyUserServiceImpl(@Qualifier("dataSource") DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public APIResult<PartyUserPo> get(String userId) {
		List<PartyUserPo> users = jdbcTemplate.query("SELECT " + USER_COLUMNS + " FROM PARTY_USER WHERE ID = ?",
				USER_MAPPER, userId);
		return new APIResult<PartyUserPo>(users.isEmpty() ? null : users.get(0));
	}
}
