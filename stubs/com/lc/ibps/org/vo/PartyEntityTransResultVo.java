/*
 * Stand-in for the platform's organisation module: the users of each translation of a
 * PartyEntityTransVo, under the translation's id.
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyEntityTransResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, TransResultVo> transResultVos = new HashMap<String, TransResultVo>();

	public TransResultVo getTransResultVo(String id) {
		return transResultVos.get(id);
	}

	public void putTransResultVo(String id, TransResultVo vo) {
		transResultVos.put(id, vo);
	}

	public static class TransResultVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<TransExecuteObjectVo> transResultObjectVos;

		public TransResultVo(List<TransExecuteObjectVo> transResultObjectVos) {
			this.transResultObjectVos = transResultObjectVos;
		}

		public List<TransExecuteObjectVo> getTransResultObjectVos() {
			return transResultObjectVos;
		}
	}

	/**
	 * A user found by a translation, with the addresses messages reach him at.
	 */
	public static class TransExecuteObjectVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private String email;
		private String mobile;
		private String wechat;

		public TransExecuteObjectVo(String id, String name, String email, String mobile, String wechat) {
			this.id = id;
			this.name = name;
			this.email = email;
			this.mobile = mobile;
			this.wechat = wechat;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getEmail() {
			return email;
		}

		public String getMobile() {
			return mobile;
		}

		public String getWechat() {
			return wechat;
		}
	}
}
