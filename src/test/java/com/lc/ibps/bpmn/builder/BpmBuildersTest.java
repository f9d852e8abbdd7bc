/*
 * Checks the builders that fill display fields on lists of instances and task changes. Test rows
 * are written through the repositories and the database, and then each builder call is checked
 * field by field. The contexts use unique IDs, so runs do not collide.
 */
package com.lc.ibps.bpmn.builder;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.helper.BpmInstBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/** 建造器：实例的当前节点名（来自待办或审批意见），任务变更与实例的用户名。 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmBuildersTest {

	@Resource
	private BpmTaskRepository taskRepository;
	@Resource
	private BpmApproveRepository approveRepository;
	@Resource
	private DataSource dataSource;

	/**
	 * The instance is never saved; only its generated ID is used, to link tasks and approvals to
	 * it.
	 */
	private BpmInstPo inst() {
		BpmInstPo inst = new BpmInstPo();
		inst.setId(UniqueIdUtil.getId());
		return inst;
	}

	private void task(String instId, String nodeId, String name) {
		BpmTaskPo task = new BpmTaskPo();
		task.setProcInstId(instId);
		task.setNodeId(nodeId);
		task.setName(name);
		taskRepository.newInstance(task).create();
	}

	/**
	 * The create time decides which opinion counts as the latest.
	 */
	private void approval(String instId, String supInstId, String taskName, long time) {
		BpmApprovePo approve = new BpmApprovePo();
		approve.setProcInstId(instId);
		approve.setSupInstId(supInstId);
		approve.setTaskName(taskName);
		approve.setCreateTime(new Date(time));
		approveRepository.newInstance(approve).create();
	}

	@Test
	public void currentNodeComesFromOpenTasksOrFromTheSubProcessOpinion() {
		// Two open tasks on node A with the same name, plus one on node B, are expected to give
		// "审批,复核": the repeated name appears once, and names stay in first-seen order.
		BpmInstPo parallel = inst();
		task(parallel.getId(), "A", "审批");
		task(parallel.getId(), "A", "审批");
		task(parallel.getId(), "B", "复核");
		// inSub has no open tasks. Its own opinion is named "子流程", and another instance whose
		// parent link (supInstId) is inSub holds the later opinion "审核". The expected result joins
		// the two names with a dot.
		BpmInstPo inSub = inst();
		approval(inSub.getId(), null, "子流程", 1000L);
		approval(UniqueIdUtil.getId(), inSub.getId(), "审核", 2000L);
		// With no open tasks and two of its own opinions, plain takes the name of the later one
		// (time 2000), "二审".
		BpmInstPo plain = inst();
		approval(plain.getId(), null, "一审", 1000L);
		approval(plain.getId(), null, "二审", 2000L);

		BpmInstBuilder.build(Arrays.asList(parallel, inSub, plain));
		assertEquals("审批,复核", parallel.getCurNode());
		assertEquals("子流程.审核", inSub.getCurNode());
		assertEquals("二审", plain.getCurNode());
	}

	@Test
	public void userIdsBecomeNames() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// MERGE with KEY (ID) inserts or updates, so the two user rows can be written again on
		// each run without duplicate-key errors.
		jdbc.update("MERGE INTO PARTY_USER (ID, ACCOUNT, FULLNAME) KEY (ID) VALUES ('recbo', 'recbo', '甲'), ('recbx', 'recbx', '乙')");
		BpmTaskChangePo shift = new BpmTaskChangePo();
		shift.setOwnerId("recbo");
		shift.setExecutorId("recbx");
		// An ID with no user row must yield an empty string, not null, whether it is the owner or
		// the executor.
		BpmTaskChangePo unknown = new BpmTaskChangePo();
		unknown.setOwnerId("recbx");
		unknown.setExecutorId("recnone");
		BpmTaskChangePo noOwner = new BpmTaskChangePo();
		noOwner.setOwnerId("recnone");
		noOwner.setExecutorId("recbx");
		BpmTaskChangeBuilder.build(Arrays.asList(shift, unknown, noOwner));
		assertEquals("甲", shift.getOwnerName());
		assertEquals("乙", shift.getExecutorName());
		assertEquals("", unknown.getExecutorName());
		assertEquals("", noOwner.getOwnerName());

		// The same rule applies to creators: both the live-instance builder and the history
		// builder turn an unknown creator into "".
		BpmInstPo inst = inst();
		inst.setCreateBy("recnone");
		BpmInstHisBuilder.buildInst(Arrays.asList(inst));
		assertEquals("", inst.getCreator());
		BpmInstHisPo his = new BpmInstHisPo();
		his.setCreateBy("recnone");
		BpmInstHisBuilder.build(Arrays.asList(his));
		assertEquals("", his.getCreator());
	}
}
