package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmAuth;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;

import java.util.List;
import java.util.Map;

/**
 * <pre> 
 * 描述：流程授权 仓库接口
 * 授权对象（RIGHTS_OWNER_）存为按类型分组的JSON：{"employee":[{"id":"..","name":".."}],"org":[..],"all":[]}，
 * 类型 all 表示所有人。
 * </pre>
 */
public interface BpmAuthRepository extends IRepository<String, BpmAuthPo, BpmAuth> {

	/**
	 * 授权对象列表（每项：type、id 或 alias、name）转为存储的JSON；只有 alias 的按组织服务换成ID
	 */
	String toRightsOwnerJson(List<Map<String, Object>> rightsOwnerList);

	/**
	 * 授权给用户本人或所有人的流程KEY
	 */
	List<String> findDefKeysByUserId(String userId);
}
