/*
 * Stand-in for the platform's organisation module: a request to turn parties into users, made of
 * translations each keyed by an id of the caller's choice.
 */
package com.lc.ibps.org.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PartyEntityTransVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TransVo> trans = new ArrayList<TransVo>();

	public List<TransVo> getTrans() {
		return trans;
	}

	/**
	 * One translation: party id → party type, and the user ids to leave out of its users.
	 */
	public static class TransVo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private Map<String, String> transMap = new LinkedHashMap<String, String>();
		private List<String> removeIds = new ArrayList<String>();

		public TransVo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public Map<String, String> getTransMap() {
			return transMap;
		}

		public void setTransMap(Map<String, String> transMap) {
			this.transMap = transMap;
		}

		public List<String> getRemoveIds() {
			return removeIds;
		}
	}
}
