/*
 * Saves common statements of user s1 for action agree through the service and expects a new
 * default to clear the old one, a use to raise the count, and a second identical statement to be
 * refused.
 */
package com.lc.ibps.bpmn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmCommonStatmentServiceTest {

	@Resource
	private BpmCommonStatmentService bpmCommonStatmentService;
	@Resource
	private BpmCommonStatmentRepository bpmCommonStatmentRepository;

	/**
	 * Saves through the service so its default and duplicate rules apply, and returns po, whose id
	 * the asserts then use.
	 */
	private BpmCommonStatmentPo statment(String value, String isDefault) {
		BpmCommonStatmentPo po = new BpmCommonStatmentPo();
		po.setAction("agree");
		po.setCreateBy("s1");
		po.setValue(value);
		po.setIsDefault(isDefault);
		bpmCommonStatmentService.save(po);
		return po;
	}

	@Test
	public void newDefaultCancelsTheOldAndUsesAreCounted() throws InterruptedException {
		BpmCommonStatmentPo first = statment("同意", "Y");
		BpmCommonStatmentPo second = statment("已阅", "Y");

		// Saving the second statement with Y is expected to turn the first one's flag to N, so
		// getDefault returns 已阅.
		assertEquals("N", bpmCommonStatmentRepository.get(first.getId()).getIsDefault());
		assertEquals("已阅", bpmCommonStatmentService.getDefault("agree", "s1").getValue());

		bpmCommonStatmentService.updateTimes("已阅", "s1", "agree");
		// The count is expected to rise asynchronously, so this polls up to 50 times at 100 ms,
		// about 5 seconds, until times reaches 1.
		for (int i = 0; i < 50 && bpmCommonStatmentRepository.get(second.getId()).getTimes() < 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(Integer.valueOf(1), bpmCommonStatmentRepository.get(second.getId()).getTimes());
	}

	@Test
	public void theSameStatementTwiceIsRefused() {
		// The same value, action and creator saved twice must throw BaseException with the message
		// checked below.
		statment("重复", "N");
		try {
			statment("重复", "N");
			fail();
		} catch (BaseException e) {
			assertEquals("此常用语已存在！", e.getMessage());
		}
	}
}
