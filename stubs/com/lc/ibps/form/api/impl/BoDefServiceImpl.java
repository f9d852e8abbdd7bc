/*
 * Stand-in for the platform's form module: its business-object definition service, reading the
 * stand-in's table BO_DEF.
 */
package com.lc.ibps.form.api.impl;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;

@Service
public class BoDefServiceImpl implements IBoDefService {

	private static final String SQL_SELECT = "SELECT CODE, VERSION, TABLE_NAME, PK_ATTR FROM BO_DEF WHERE CODE = ?";

	private static final RowMapper<BoDefPo> MAPPER = (rs, rowNum) -> {
		BoDefPo po = new BoDefPo();
		po.setCode(rs.getString("CODE"));
		po.setVersion(rs.getInt("VERSION"));
		po.setTableName(rs.getString("TABLE_NAME"));
		po.setPkAttr(new BoDefPo.Attribute(rs.getString("PK_ATTR")));
		return po;
	};

	private final JdbcTemplate jdbcTemplate;

	public BoDefServiceImpl(@Qualifier("dataSource") DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public APIResult<BoDefPo> getByCode(String code) {
		return first(jdbcTemplate.query(SQL_SELECT + " ORDER BY VERSION DESC", MAPPER, code));
	}

	@Override
	public APIResult<BoDefPo> getByCodeVersion(String code, Integer version) {
		return first(jdbcTemplate.query(SQL_SELECT + " AND VERSION = ?", MAPPER, code, version));
	}

	private static APIResult<BoDefPo> first(List<BoDefPo> list) {
		return new APIResult<BoDefPo>(list.isEmpty() ? null : list.get(0));
	}
}
