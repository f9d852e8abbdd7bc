/*
 * Looks up parties (users and groups) by ID through the organisation service and returns either
 * the entities or their names. Every public method goes through one service call. A failed service
 * call is raised as a BaseException instead of being returned as empty.
 */
package com.lc.ibps.bpmn.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

/**
 * <pre>
 * 描述：参与者（用户、组织、角色、岗位...）查询工具，通过组织服务取得参与者及其名称。
 * </pre>
 */
public class PartyUtil {

	/**
	 * ID → 参与者；不存在的ID不在结果中。
	 */
	public static Map<String, PartyEntityPo> findByIds(List<String> ids) {
		Map<String, PartyEntityPo> map = new HashMap<String, PartyEntityPo>();
		for (PartyEntityPo entity : find(ids)) {
			// putIfAbsent keeps the first entity when the service returns the same ID more than
			// once. IDs the service does not return are simply absent from the map.
			map.putIfAbsent(entity.getId(), entity);
		}
		return map;
	}

	/**
	 * ID → 参与者名称；不存在的ID不在结果中。
	 */
	public static Map<String, String> findNamesByIds(List<String> ids) {
		Map<String, String> map = new HashMap<String, String>();
		for (PartyEntityPo entity : find(ids)) {
			map.putIfAbsent(entity.getId(), entity.getName());
		}
		return map;
	}

	/**
	 * 参与者名称。type 为参与者类型（employee、org、role...），或 party 表示任一种组；不存在时返回null。
	 */
	public static String get(String type, String id) {
		// An entity matches when its party type equals the requested type exactly. The party type
		// also matches any entity that is not an employee. The first match in the service's order
		// wins.
		String employee = PartyType.EMPLOYEE.getValue();
		for (PartyEntityPo entity : find(Collections.singletonList(id))) {
			boolean isGroup = !employee.equals(entity.getPartyType());
			if (entity.getPartyType().equals(type) || (isGroup && BpmIdentity.TYPE_PARTY.equals(type))) {
				return entity.getName();
			}
		}
		return null;
	}

	private static List<PartyEntityPo> find(List<String> ids) {
		APIResult<List<PartyEntityPo>> result = AppUtil.getBean(IPartyEntityService.class).findByIds(ids);
		// The failure cause is passed to BaseException, so callers see an exception, never a null
		// list from a failed call.
		if (result.isFailed()) {
			throw new BaseException(result.getCause());
		}
		return result.getData();
	}
}
