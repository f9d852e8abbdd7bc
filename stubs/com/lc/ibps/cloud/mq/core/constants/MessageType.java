/*
 * Stand-in for the platform's message-queue module: the channels a message goes out on.
 */
package com.lc.ibps.cloud.mq.core.constants;

public enum MessageType {

	/** 站内消息 */
	INNER("inner"),
	/** 邮件 */
	MAIL("mail");

	private final String value;

	MessageType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public String getValue() {
		return value;
	}
}
