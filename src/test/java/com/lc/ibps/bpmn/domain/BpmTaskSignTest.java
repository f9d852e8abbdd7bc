/*
 * Creates sign records for one new instance at node N, three in batch b1 and two in b2, casts one
 * vote in each batch, and checks the query DAO's counts and maxima by node, batch and index. A
 * fresh unique instance id keeps rows written by other tests out of every count.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.Assert.assertEquals;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

/** 会签投票：按实例节点与批次计票。 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmTaskSignTest {

	@Resource
	private BpmTaskSignRepository signRepository;
	@Resource
	private BpmTaskSignQueryDao signQueryDao;

	/**
	 * Builds a record at node N with vote result "no"; the vote calls below change that result for
	 * one chosen index per batch.
	 */
	private BpmTaskSignPo sign(String instId, String batch, int index) {
		BpmTaskSignPo sign = new BpmTaskSignPo();
		sign.setInstId(instId);
		sign.setNodeId("N");
		sign.setBatch(batch);
		sign.setIndex(index);
		sign.setVoteResult("no");
		return sign;
	}

	@Test
	public void votesAreCountedPerNodeAndBatch() {
		String inst = UniqueIdUtil.getId();
		for (int i = 1; i <= 3; i++) {
			signRepository.newInstance(sign(inst, "b1", i)).create();
		}
		for (int i = 1; i <= 2; i++) {
			signRepository.newInstance(sign(inst, "b2", i)).create();
		}
		BpmTaskSignPo vote = sign(inst, "b1", 2);
		vote.setVoteResult("agree");
		// The asserts expect this to record voter u2 and result agree on the b1 record at index 2,
		// not to add a fourth b1 record.
		signRepository.newInstance(vote).vote("u2");
		vote = sign(inst, "b2", 1);
		vote.setVoteResult("oppose");
		signRepository.newInstance(vote).vote("u1");

		// getVoteByInstNode returns all three b1 records, while findResByInstNode returns only
		// voted ones: one in b1, two when no batch is given.
		assertEquals(3, signQueryDao.getVoteByInstNode(inst, "N", "b1").size());
		assertEquals(1, signQueryDao.findResByInstNode(inst, "N", "b1").size());
		assertEquals("u2", signQueryDao.findResByInstNode(inst, "N", "b1").get(0).getVoteId());
		assertEquals(2, signQueryDao.findResByInstNode(inst, "N").size());
		assertEquals("oppose", signRepository.getByInstNodeIdx(inst, "N", 1, "b2").getVoteResult());
		// Index 1 exists in both batches, hence two records when the batch is left out.
		assertEquals(2, signQueryDao.getByInstNodeIdx(inst, "N", 1).size());
		// b2 holds indexes 1 and 2, so its maximum is 2; without a batch the highest is 3 from b1;
		// node M has no records and gives 0, not null.
		assertEquals(Integer.valueOf(2), signQueryDao.getMaxByInstNode(inst, "N", "b2"));
		assertEquals(Integer.valueOf(3), signQueryDao.getMaxByInstNode(inst, "N"));
		assertEquals(Integer.valueOf(0), signQueryDao.getMaxByInstNode(inst, "M"));
	}
}
