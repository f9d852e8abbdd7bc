/*
 * Stand-in for the platform's form module: its business-data service over the stand-in's table
 * BO_DATA. A record is its JSON object, stored under its id with its business-object code.
 * Arrays of objects in a record are its sub-table records (the table being the field's name): each
 * is also stored on its own, under its parent's id, so that a save can tell which were added,
 * updated or removed.
 */
package com.lc.ibps.form.api.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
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
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SubDataVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IBoInstanceService;

@Service
public class BoInstanceServiceImpl implements IBoInstanceService {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final JdbcTemplate jdbcTemplate;
	private final IBoDefService boDefService;

	public BoInstanceServiceImpl(@Qualifier("dataSource") DataSource dataSource, IBoDefService boDefService) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.boDefService = boDefService;
	}

	@Override
	public APIResult<DataObjectModel> createDataObject(DataObjectVo vo) {
		BoDefPo boDef = boDefService.getByCodeVersion(vo.getCode(), vo.getVersion()).getData();
		if (boDef == null) {
			return APIResult.failed("业务对象【" + vo.getCode() + ":" + vo.getVersion() + "】不存在！");
		}
		if (readObject(vo.getData()) == null) {
			return APIResult.failed("业务数据不是JSON对象：" + vo.getData());
		}
		DataObjectModel dataObject = new DataObjectModel();
		dataObject.setBoDef(boDef);
		dataObject.setData(vo.getData());
		return new APIResult<DataObjectModel>(dataObject);
	}

	@Override
	public void mergeDataObject(DataObjectModel dataObject) {
		String stored = null;
		if (dataObject.getId() != null && !dataObject.getId().isEmpty()) {
			List<String> rows = jdbcTemplate.queryForList("SELECT DATA FROM BO_DATA WHERE ID = ?", String.class,
					dataObject.getId());
			stored = rows.isEmpty() ? null : rows.get(0);
		}
		ObjectNode merged = readObject(stored != null ? stored : dataObject.getData());
		if (merged == null) {
			merged = MAPPER.createObjectNode();
		}
		ObjectNode newData = readObject(dataObject.getNewData());
		if (newData == null) {
			throw new IllegalArgumentException("新业务数据不是JSON对象：" + dataObject.getNewData());
		}
		merged.setAll(newData);
		dataObject.setData(merged.toString());
	}

	@Override
	@Transactional
	public APIResult<BoResultVo> save(DataObjectModel dataObject) {
		BoDefPo boDef = dataObject.getBoDef();
		if (boDef == null) {
			return APIResult.failed("业务数据没有业务对象定义！");
		}
		ObjectNode data = readObject(dataObject.getData());
		if (data == null) {
			return APIResult.failed("业务数据不是JSON对象：" + dataObject.getData());
		}
		String pk = boDef.getPkAttr().getCode();
		String id = dataObject.getId();
		if (id == null || id.isEmpty()) {
			id = data.path(pk).asText("");
		}
		if (id.isEmpty()) {
			id = UniqueIdUtil.getId();
		}
		data.put(pk, id);

		BoResultVo result = new BoResultVo();
		result.setResultId(id);
		result.setTableName(boDef.getTableName());
		Iterator<Map.Entry<String, JsonNode>> fields = data.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> field = fields.next();
			if (field.getValue().isArray()) {
				saveSubData(id, field.getKey(), field.getValue(), pk, dataObject, result);
			}
		}
		// The main record is written last, with the ids its sub-table records were given.
		result.setAction(write(id, boDef.getCode(), null, data, dataObject));
		dataObject.setId(id);
		dataObject.setData(data.toString());
		return new APIResult<BoResultVo>(result);
	}

	private void saveSubData(String parentId, String tableName, JsonNode rows, String pk, DataObjectModel dataObject,
			BoResultVo result) {
		List<String> kept = new ArrayList<String>();
		for (JsonNode row : rows) {
			if (!row.isObject()) {
				continue;
			}
			ObjectNode record = (ObjectNode) row;
			String subId = record.path(pk).asText("");
			if (subId.isEmpty()) {
				subId = UniqueIdUtil.getId();
				record.put(pk, subId);
			}
			kept.add(subId);
			String action = write(subId, tableName, parentId, record, dataObject);
			result.getSubDataList().add(new SubDataVo(action, subId, tableName));
		}
		List<String> storedIds = jdbcTemplate.queryForList(
				"SELECT ID FROM BO_DATA WHERE PARENT_ID = ? AND BO_CODE = ?", String.class, parentId, tableName);
		for (String storedId : storedIds) {
			if (!kept.contains(storedId)) {
				jdbcTemplate.update("DELETE FROM BO_DATA WHERE ID = ?", storedId);
				result.getSubDataList().add(new SubDataVo("del", storedId, tableName));
			}
		}
	}

	/**
	 * Updates the record or, when there is none with this id, adds it; returns "update" or "add".
	 */
	private String write(String id, String boCode, String parentId, ObjectNode data, DataObjectModel dataObject) {
		int updated = jdbcTemplate.update(
				"UPDATE BO_DATA SET BO_CODE = ?, PARENT_ID = ?, DATA = ?, UPDATE_BY = ?, TENANT_ID = ? WHERE ID = ?",
				boCode, parentId, data.toString(), dataObject.getCurUserId(), dataObject.getTenantId(), id);
		if (updated > 0) {
			return "update";
		}
		jdbcTemplate.update(
				"INSERT INTO BO_DATA (ID, BO_CODE, PARENT_ID, DATA, UPDATE_BY, TENANT_ID) VALUES (?, ?, ?, ?, ?, ?)",
				id, boCode, parentId, data.toString(), dataObject.getCurUserId(), dataObject.getTenantId());
		return "add";
	}

	/**
	 * The JSON object in the text; null when the text is empty or holds anything else.
	 */
	private static ObjectNode readObject(String json) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			JsonNode node = MAPPER.readTree(json);
			return node instanceof ObjectNode ? (ObjectNode) node : null;
		} catch (IOException e) {
			return null;
		}
	}
}
