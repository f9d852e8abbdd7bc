/*
 * Stand-in for the platform's organisation module: its party service over the stand-in's tables.
 * Users are the rows of PARTY_USER (party type "employee"); orgs, roles, positions and other
 * groups are the rows of PARTY_ENTITY, and their members the rows of PARTY_REL.
 */
package com.lc.ibps.org.api.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.ExtractUserVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo.TransExecuteObjectVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

@Service
public class PartyEntityServiceImpl implements IPartyEntityService {

	private static final String EMPLOYEE = PartyType.EMPLOYEE.getValue();

	private static final String SQL_USER = "SELECT " + PartyUserServiceImpl.USER_COLUMNS
			+ " FROM PARTY_USER WHERE ID = :id";

	private static final String SQL_MEMBERS = "SELECT U.ID, U.FULLNAME, U.EMAIL, U.MOBILE, U.WECHAT FROM PARTY_USER U"
			+ " JOIN PARTY_REL R ON R.USER_ID = U.ID JOIN PARTY_ENTITY E ON E.ID = R.ENTITY_ID"
			+ " WHERE E.ID = :id AND E.PARTY_TYPE = :type ORDER BY U.ID";

	private final NamedParameterJdbcTemplate jdbcTemplate;

	public PartyEntityServiceImpl(@Qualifier("dataSource") DataSource dataSource) {
		this.jdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	@Override
	public APIResult<PartyEntityTransResultVo> trans(PartyEntityTransVo trans) {
		PartyEntityTransResultVo result = new PartyEntityTransResultVo();
		for (PartyEntityTransVo.TransVo transVo : trans.getTrans()) {
			// Users by id, each once, in the order their parties come.
			Map<String, PartyUserPo> users = new LinkedHashMap<String, PartyUserPo>();
			for (Map.Entry<String, String> party : transVo.getTransMap().entrySet()) {
				if (party.getValue() == null) {
					return APIResult.failed("参与者【" + party.getKey() + "】没有类型！");
				}
				for (PartyUserPo user : findUsers(party.getKey(), party.getValue())) {
					users.put(user.getUserId(), user);
				}
			}
			users.keySet().removeAll(transVo.getRemoveIds());

			List<TransExecuteObjectVo> executors = new ArrayList<TransExecuteObjectVo>(users.size());
			for (PartyUserPo user : users.values()) {
				executors.add(new TransExecuteObjectVo(user.getUserId(), user.getFullname(), user.getEmail(),
						user.getMobile(), user.getWechat()));
			}
			result.putTransResultVo(transVo.getId(), new PartyEntityTransResultVo.TransResultVo(executors));
		}
		return new APIResult<PartyEntityTransResultVo>(result);
	}

	/**
	 * A user is himself; any other party stands for its members.
	 */
	private List<PartyUserPo> findUsers(String partyId, String partyType) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", partyId);
		params.put("type", partyType);
		return jdbcTemplate.query(EMPLOYEE.equals(partyType) ? SQL_USER : SQL_MEMBERS, params,
				PartyUserServiceImpl.USER_MAPPER);
	}

	@Override
	public APIResult<List<String>> transAlias2Id(List<ExtractUserVo> list) {
		List<String> ids = new ArrayList<String>(list.size());
		for (ExtractUserVo vo : list) {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("alias", vo.getKeyStr());
			params.put("type", vo.getType());
			List<String> found = jdbcTemplate.queryForList(EMPLOYEE.equals(vo.getType())
					? "SELECT ID FROM PARTY_USER WHERE ACCOUNT = :alias"
					: "SELECT ID FROM PARTY_ENTITY WHERE ALIAS = :alias AND PARTY_TYPE = :type", params, String.class);
			if (found.isEmpty()) {
				return APIResult.failed("参与者【" + vo.getType() + ":" + vo.getKeyStr() + "】不存在！");
			}
			ids.add(found.get(0));
		}
		return new APIResult<List<String>>(ids);
	}

	@Override
	public APIResult<List<PartyEntityPo>> findByIds(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return new APIResult<List<PartyEntityPo>>(Collections.<PartyEntityPo>emptyList());
		}
		Map<String, Object> params = Collections.<String, Object>singletonMap("ids", ids);
		List<PartyEntityPo> entities = new ArrayList<PartyEntityPo>();
		entities.addAll(jdbcTemplate.query("SELECT ID, FULLNAME FROM PARTY_USER WHERE ID IN (:ids)", params,
				(RowMapper<PartyEntityPo>) (rs, rowNum) -> entity(rs.getString("ID"), EMPLOYEE, rs.getString("FULLNAME"))));
		entities.addAll(jdbcTemplate.query("SELECT ID, PARTY_TYPE, NAME FROM PARTY_ENTITY WHERE ID IN (:ids)", params,
				(RowMapper<PartyEntityPo>) (rs, rowNum) -> entity(rs.getString("ID"), rs.getString("PARTY_TYPE"), rs.getString("NAME"))));
		return new APIResult<List<PartyEntityPo>>(entities);
	}

	private static PartyEntityPo entity(String id, String partyType, String name) {
		PartyEntityPo entity = new PartyEntityPo();
		entity.setId(id);
		entity.setPartyType(partyType);
		entity.setName(name);
		return entity;
	}
}
