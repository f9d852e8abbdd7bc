/*
 * Stores process authorizations and answers which definition keys a user may see.
 * toRightsOwnerJson turns a list of owner maps into a JSON object grouped by owner type. Owners
 * given only by an alias are resolved through the organization service in one batch call. isOwner
 * later reads that same JSON shape back. findDefKeysByUserId scans every authorization, keeps
 * those whose owner JSON names the user or everyone, and collects the definition keys linked to
 * them through BpmAuthDefRepository.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmAuth;
import com.lc.ibps.bpmn.persistence.dao.BpmAuthQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthDefPo;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.ExtractUserVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程授权 仓库实现类
 * </pre>
 */
@Repository
public class BpmAuthRepositoryImpl extends AbstractRepository<String, BpmAuthPo, BpmAuth> implements BpmAuthRepository {

	/** 授权对象类型：所有人 */
	private static final String OWNER_ALL = "all";

	@Resource
	private BpmAuthQueryDao bpmAuthQueryDao;
	@Resource
	private BpmAuthDefRepository bpmAuthDefRepository;
	@Resource
	private IPartyEntityService partyEntityService;

	@Override
	protected Class<BpmAuthPo> getPoClass() {
		return BpmAuthPo.class;
	}

	@Override
	public BpmAuth newInstance() {
		BpmAuthPo po = new BpmAuthPo();
		BpmAuth bpmAuth = new BpmAuth();
		bpmAuth.setData(po);
		return bpmAuth;
	}

	@Override
	public BpmAuth newInstance(BpmAuthPo po) {
		BpmAuth bpmAuth = new BpmAuth();
		bpmAuth.setData(po);
		return bpmAuth;
	}

	@Override
	protected IQueryDao<String, BpmAuthPo> getQueryDao() {
		return bpmAuthQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * Groups follow the order in which each type first appears. For example, the owners [employee
	 * id u1 name A, employee alias zs name B, all] resolve to the ids [u1, the id found for zs,
	 * null] and give {"employee":[{"id":"u1","name":"A"},{"id":<found id>,"name":"B"}],"all":[]}.
	 * An empty input serializes the empty map.
	 */
	@Override
	public String toRightsOwnerJson(List<Map<String, Object>> rightsOwnerList) {
		Map<String, List<Map<String, Object>>> owners = new LinkedHashMap<String, List<Map<String, Object>>>();
		if (BeanUtils.isEmpty(rightsOwnerList)) {
			return JacksonUtil.toJsonString(owners);
		}
		// All ids are resolved before the loop, so every alias lookup happens in a single service
		// call. ids.get(i) relies on resolveIds returning exactly one entry per owner, in input
		// order.
		List<String> ids = resolveIds(rightsOwnerList);
		for (int i = 0; i < rightsOwnerList.size(); i++) {
			Map<String, Object> owner = rightsOwnerList.get(i);
			String type = text(owner.get("type"));
			List<Map<String, Object>> group = owners.get(type);
			if (group == null) {
				group = new ArrayList<Map<String, Object>>();
				owners.put(type, group);
			}
			// The group is created before this check, so an "all" owner still leaves an empty
			// "all" key in the JSON. That key is exactly what isOwner tests for.
			if (OWNER_ALL.equals(type)) {
				continue;
			}
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("id", ids.get(i));
			entry.put("name", owner.get("name"));
			group.add(entry);
		}
		return JacksonUtil.toJsonString(owners);
	}

	/**
	 * 各授权对象的ID：有 id 的用 id，只有 alias 的由组织服务按类型和别名换成ID
	 */
	private List<String> resolveIds(List<Map<String, Object>> rightsOwnerList) {
		// Works in two passes. The first collects the alias-only owners in order. The second hands
		// out the translated ids in that same order, using the running counter next. The service
		// result must therefore hold one id per alias, in the order sent.
		List<ExtractUserVo> aliases = new ArrayList<ExtractUserVo>();
		for (Map<String, Object> owner : rightsOwnerList) {
			if (byAlias(owner)) {
				ExtractUserVo vo = new ExtractUserVo();
				vo.setType(text(owner.get("type")));
				vo.setKeyStr(text(owner.get("alias")));
				aliases.add(vo);
			}
		}
		List<String> aliasIds = new ArrayList<String>();
		if (!aliases.isEmpty()) {
			APIResult<List<String>> result = partyEntityService.transAlias2Id(aliases);
			// A failed result aborts with a BaseException carrying its cause, so no JSON is
			// produced.
			if (result.isFailed()) {
				throw new BaseException(result.getCause());
			}
			aliasIds = result.getData();
		}
		List<String> ids = new ArrayList<String>();
		int next = 0;
		for (Map<String, Object> owner : rightsOwnerList) {
			ids.add(byAlias(owner) ? aliasIds.get(next++) : text(owner.get("id")));
		}
		return ids;
	}

	/**
	 * An owner counts as alias-only when its id is empty and its alias is set. "all" owners never
	 * count, since they get no entry. Both passes of resolveIds use this same test, which keeps
	 * the counter aligned with the translated list.
	 */
	private static boolean byAlias(Map<String, Object> owner) {
		return StringUtil.isEmpty(text(owner.get("id"))) && StringUtil.isNotEmpty(text(owner.get("alias")))
				&& !OWNER_ALL.equals(text(owner.get("type")));
	}

	/**
	 * Loads every authorization and parses each owner JSON, then queries the linked definitions
	 * once per matching authorization. The LinkedHashSet drops keys granted by several
	 * authorizations while keeping their first-seen order.
	 */
	@Override
	public List<String> findDefKeysByUserId(String userId) {
		Set<String> defKeys = new LinkedHashSet<String>();
		for (BpmAuthPo auth : findAll()) {
			if (!isOwner(auth.getRightsOwner(), userId)) {
				continue;
			}
			for (BpmAuthDefPo def : bpmAuthDefRepository.findByAuthId(auth.getId())) {
				defKeys.add(def.getDefKey());
			}
		}
		return new ArrayList<String>(defKeys);
	}

	/**
	 * 授权对象JSON是否包含所有人或该用户
	 */
	@SuppressWarnings("unchecked")
	private boolean isOwner(String rightsOwner, String userId) {
		// The mere presence of the "all" key grants access, whatever it holds. Otherwise only the
		// employee group is checked, comparing each entry's id as text. A null userId matches
		// nothing there, and non-list groups or non-map entries are ignored.
		Map<String, Object> owners = JacksonUtil.toMap(rightsOwner);
		if (owners.containsKey(OWNER_ALL)) {
			return true;
		}
		Object users = owners.get(PartyType.EMPLOYEE.getValue());
		if (!(users instanceof List)) {
			return false;
		}
		for (Object user : (List<Object>) users) {
			if (user instanceof Map && userId != null && userId.equals(text(((Map<String, Object>) user).get("id")))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps null as null instead of turning it into "null", so emptiness checks and map keys see a
	 * missing value.
	 */
	private static String text(Object value) {
		return value == null ? null : value.toString();
	}
}
