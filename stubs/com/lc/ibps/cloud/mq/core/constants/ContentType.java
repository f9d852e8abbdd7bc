/*
 * Stand-in for the platform's message-queue module: the kinds of message content.
 */
package com.lc.ibps.cloud.mq.core.constants;

public enum ContentType {

	/** 纯文本 */
	PLAIN
}
