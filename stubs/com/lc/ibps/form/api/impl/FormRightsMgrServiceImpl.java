/*
 * Stand-in for the platform's form module: its form-permission service over the stand-in's table
 * FORM_RIGHTS, one row per process key, node and scope.
 */
package com.lc.ibps.form.api.impl;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.form.api.IFormRightsMgrService;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.vo.PermissionVo;

@Service
public class FormRightsMgrServiceImpl implements IFormRightsMgrService {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final String SQL_DELETE = "DELETE FROM FORM_RIGHTS WHERE FLOW_KEY = ?"
			+ " AND NODE_ID IS NOT DISTINCT FROM ? AND RIGHTS_SCOPE IS NOT DISTINCT FROM ?";
	private static final String SQL_INSERT = "INSERT INTO FORM_RIGHTS (ID, FLOW_KEY, NODE_ID, RIGHTS_SCOPE, PERMISSION)"
			+ " VALUES (?, ?, ?, ?, ?)";

	private final JdbcTemplate jdbcTemplate;

	public FormRightsMgrServiceImpl(@Qualifier("dataSource") DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	@Transactional
	public void saveFlowPermission(PermissionVo permission) {
		ObjectNode json = read(permission.getPermission());
		String flowKey = text(json, "flowKey");
		String nodeId = text(json, "nodeId");
		String scope = text(json, "rightsScope");
		jdbcTemplate.update(SQL_DELETE, flowKey, nodeId, scope);
		jdbcTemplate.update(SQL_INSERT, UniqueIdUtil.getId(), flowKey, nodeId, scope, json.toString());
	}

	@Override
	public void resetFlowPermission(PermissionVo permission) {
		ObjectNode json = read(permission.getPermission());
		jdbcTemplate.update(SQL_DELETE, text(json, "flowKey"), text(json, "nodeId"), text(json, "rightsScope"));
	}

	@Override
	@Transactional
	public void copyPermissionByFlowKey(BpmFormPermissionVo vo) {
		List<Map<String, Object>> rows = jdbcTemplate.queryForList(
				"SELECT NODE_ID, RIGHTS_SCOPE, PERMISSION FROM FORM_RIGHTS WHERE FLOW_KEY = ?", vo.getOldFlowKey());
		jdbcTemplate.update("DELETE FROM FORM_RIGHTS WHERE FLOW_KEY = ?", vo.getNewFlowKey());
		for (Map<String, Object> row : rows) {
			ObjectNode json = read((String) row.get("PERMISSION"));
			json.put("flowKey", vo.getNewFlowKey());
			jdbcTemplate.update(SQL_INSERT, UniqueIdUtil.getId(), vo.getNewFlowKey(), row.get("NODE_ID"),
					row.get("RIGHTS_SCOPE"), json.toString());
		}
	}

	/**
	 * The permission's JSON object; it must name its process.
	 */
	private static ObjectNode read(String permission) {
		JsonNode json;
		try {
			json = permission == null ? null : MAPPER.readTree(permission);
		} catch (IOException e) {
			throw new IllegalArgumentException("表单权限不是JSON：" + permission, e);
		}
		if (!(json instanceof ObjectNode) || text((ObjectNode) json, "flowKey") == null) {
			throw new IllegalArgumentException("表单权限没有流程key：" + permission);
		}
		return (ObjectNode) json;
	}

	private static String text(ObjectNode json, String field) {
		JsonNode value = json.get(field);
		return value == null || value.isNull() ? null : value.asText();
	}
}
