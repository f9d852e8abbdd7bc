/*
 * Stand-in for the platform's message module: hands a message to the message queue. Here a sent
 * message is stored in the stand-in's table MESSAGE, in its own transaction: like a queue, a
 * sent message stays when the caller's work is rolled back.
 */
package com.lc.ibps.cloud.message.util;

import java.sql.Timestamp;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

public class MessageQueueProductorUtil {

	private MessageQueueProductorUtil() {
	}

	/**
	 * Sends a message of the given type (MessageType value) to the receivers' user ids.
	 *
	 * @param copyReceivers user ids the message is copied to, or null
	 * @param contentType   ContentType name
	 * @param templateId    message template, or null
	 * @param fileIds       attached files (comma separated ids), or null
	 */
	public static void send(String senderId, String senderName, String type, List<String> receivers,
			List<String> copyReceivers, String subject, String content, String contentType, String templateId,
			String fileIds) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(AppUtil.getBean(DataSource.class));
		TransactionTemplate transaction = new TransactionTemplate(AppUtil.getBean(PlatformTransactionManager.class));
		transaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		transaction.executeWithoutResult(status -> jdbcTemplate.update("INSERT INTO MESSAGE (ID, SENDER_ID, SENDER_NAME, MSG_TYPE, RECEIVERS, COPY_RECEIVERS,"
				+ " SUBJECT, CONTENT, CONTENT_TYPE, TEMPLATE_ID, FILE_IDS, SEND_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				UniqueIdUtil.getId(), senderId, senderName, type, join(receivers), join(copyReceivers), subject, content,
				contentType, templateId, fileIds, new Timestamp(System.currentTimeMillis())));
	}

	private static String join(List<String> ids) {
		return ids == null ? null : String.join(",", ids);
	}
}
