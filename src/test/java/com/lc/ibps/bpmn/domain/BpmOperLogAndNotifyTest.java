/*
 * Two tests of operation records in the Spring context: a log record saved by the log thread, and
 * a notification saved with its receivers, one of whom then reads it. The thread is run on the
 * calling thread so its save has finished before the read-back, and the receivers' read flags are
 * checked with plain SQL.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.bpmn.model.BpmOperLogThread;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;
import com.lc.ibps.bpmn.repository.BpmOperLogRepository;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmOperLogAndNotifyTest {

	@Resource
	private BpmOperLogRepository bpmOperLogRepository;
	@Resource
	private DataSource dataSource;

	@Test
	public void logRecordIsSavedByTheThread() {
		BpmOperLogPo log = new BpmOperLogPo();
		log.setProcDefKey("leave");
		log.setOperType("lock");
		log.setCreateBy("u1");
		// Calls run() rather than start(), so the save is synchronous; the following get relies on
		// the id having been set on the same log object.
		new BpmOperLogThread(log).run();

		BpmOperLogPo saved = bpmOperLogRepository.get(log.getId());
		assertEquals("lock", saved.getOperType());
		assertEquals("u1", saved.getCreateBy());
	}

	@Test
	public void notificationIsSavedWithItsReceiversAndRead() {
		BpmOperNotifyPo notify = new BpmOperNotifyPo();
		notify.setContent("任务已锁定");
		notify.setBpmOperNotifyRecerPoList(Arrays.asList(receiver("r2"), receiver("r3")));
		BpmOperNotify domain = new BpmOperNotify();
		domain.setData(notify);
		// Expected to store the notification and both receiver rows under the notification id used
		// in the query below.
		domain.saveCascade();
		domain.read(notify.getId(), "r3");

		// || joins receiver and flag into strings such as "r3:Y"; ORDER BY keeps the list stable,
		// and only r3 has read, so r2 stays N.
		List<String> states = new JdbcTemplate(dataSource).queryForList(
				"SELECT RECEIVER_ID_ || ':' || IS_READ_ FROM BPM_OPER_NOTIFY_RECER WHERE NOTIFY_ID_ = ? ORDER BY RECEIVER_ID_",
				String.class, notify.getId());
		assertEquals(Arrays.asList("r2:N", "r3:Y"), states);
	}

	private BpmOperNotifyRecerPo receiver(String userId) {
		BpmOperNotifyRecerPo po = new BpmOperNotifyRecerPo();
		po.setReceiverId(userId);
		return po;
	}
}
