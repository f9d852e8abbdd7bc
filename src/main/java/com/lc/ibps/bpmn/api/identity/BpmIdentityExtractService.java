package com.lc.ibps.bpmn.api.identity;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：把流程身份（人员、组织、角色等）展开为具体人员。
 * </pre>
 */
public interface BpmIdentityExtractService {

	/**
	 * 展开为人员身份（类型 employee）。
	 */
	List<BpmIdentity> extractBpmIdentity(List<BpmIdentity> bpmIdentities);

	/**
	 * 展开为人员，每人一个 map：id、type、name、邮箱、mobile、wcAccount。
	 */
	List<Map<String, String>> extractUser(List<BpmIdentity> bpmIdentities);
}
