/*
 * Holds one process executor, a user or a group, as a serializable value so it can be stored with
 * process variables. The static factory builds an employee identity from the organization user
 * service.
 */
package com.lc.ibps.bpmn.model;

import java.io.Serializable;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

/**
 * <pre>
 * 描述：流程执行人的默认实现（用户或组）。
 * 作为流程变量保存，故可序列化。
 * </pre>
 */
public class DefaultBpmIdentity implements BpmIdentity, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	/**
	 * Neither constructor nor the factory fills the group type; only setGroupType sets it.
	 */
	private String groupType;
	private String email;
	private String mobile;
	private String wcAccount;

	/**
	 * Leaves every field null. Email, mobile and wcAccount have no setter here, so after this
	 * constructor they stay null.
	 */
	public DefaultBpmIdentity() {
	}

	public DefaultBpmIdentity(String id, String name, String type, String email, String mobile, String wcAccount) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.email = email;
		this.mobile = mobile;
		this.wcAccount = wcAccount;
	}

	/**
	 * 用户ID对应的用户执行人，姓名和联系方式取自组织服务；用户不存在时只有ID。
	 */
	public static BpmIdentity getIdentityByUserId(String userId) {
		// Looks the user up through the IPartyUserService bean. A failed API result is thrown as
		// BaseException carrying its cause.
		APIResult<PartyUserPo> result = AppUtil.getBean(IPartyUserService.class).get(userId);
		if (result.isFailed()) {
			throw new BaseException(result.getCause());
		}
		PartyUserPo user = result.getData();
		// A missing user is not an error; the identity keeps only the ID and the employee type.
		if (user == null) {
			return new DefaultBpmIdentity(userId, null, TYPE_EMPLOYEE, null, null, null);
		}
		// The wcAccount field is filled from the user's wechat value.
		return new DefaultBpmIdentity(userId, user.getFullname(), TYPE_EMPLOYEE, user.getEmail(), user.getMobile(),
				user.getWechat());
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public String getMobile() {
		return mobile;
	}

	@Override
	public String getWcAccount() {
		return wcAccount;
	}

	@Override
	public String toString() {
		// Leaves out the email, mobile and wcAccount contact fields.
		return "DefaultBpmIdentity[id=" + id + ", name=" + name + ", type=" + type + ", groupType=" + groupType + "]";
	}
}
