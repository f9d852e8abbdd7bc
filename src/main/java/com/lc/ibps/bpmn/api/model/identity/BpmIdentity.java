package com.lc.ibps.bpmn.api.model.identity;

/**
 * <pre>
 * 描述：流程中的执行人（用户或组）
 * </pre>
 */
public interface BpmIdentity {

	/** 类型：用户 */
	String TYPE_EMPLOYEE = "employee";
	/** 类型：组（组织、角色、岗位...），组的类型见 getGroupType */
	String TYPE_PARTY = "party";

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	/** employee 或 party */
	String getType();

	void setType(String type);

	/** 组的类型（org、role、position...） */
	String getGroupType();

	String getEmail();

	String getMobile();

	String getWcAccount();

}
