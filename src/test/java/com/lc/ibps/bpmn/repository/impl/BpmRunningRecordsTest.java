/*
 * Runs one flow, records.bpmn under key records, into three instances started by rece: one ended
 * after recm and rech approve, one running at T2 after recm approves, and one saved as a draft.
 * The tests then check the starter's and the approvers' instance lists with paging, pending tasks
 * of a user and of a role with lock and unlock, and the execution stack from T2 back to T1. The
 * instances are built once and shared, so a change one test leaves, such as the role candidate
 * added in the pending-task test, is seen by any test that runs after it.
 */
package com.lc.ibps.bpmn.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.core.engine.def.DefaultBpmDefineService;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.impl.BpmProcInstServiceImpl;

/** 一个流程跑出已结束、运行中（停在 T2）和草稿实例：用户的实例列表、待办与执行堆栈。 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmRunningRecordsTest {

	private static final String KEY = "records";
	/**
	 * Static so the ids outlive the new test object JUnit makes for each method; running also
	 * serves as the already-built flag.
	 */
	private static String ended, running, draft;

	@Resource
	private DataSource dataSource;
	@Resource
	private DefaultBpmDefineService defineService;
	@Resource
	private BpmProcInstServiceImpl procInstService;
	@Resource
	private BpmTaskActionService taskActionService;
	@Resource
	private BpmInstRepository instRepository;
	@Resource
	private BpmTaskRepository taskRepository;
	@Resource
	private BpmTaskAssignRepository assignRepository;
	@Resource
	private BpmExecRepository execRepository;

	@Before
	public void runInstances() throws Exception {
		// running is assigned only after the ended instance has finished, so a failure earlier in
		// setup leaves it null and the next test runs setup again.
		if (running != null) {
			return;
		}
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// MERGE with KEY inserts or updates, so user recx, role recr and their link can be written
		// on every run without duplicate-key errors; recx is a member of recr only.
		jdbc.update("MERGE INTO PARTY_USER (ID, ACCOUNT, FULLNAME) KEY (ID) VALUES ('recx', 'recx', 'recx')");
		jdbc.update("MERGE INTO PARTY_ENTITY (ID, PARTY_TYPE, NAME, ALIAS) KEY (ID) VALUES ('recr', 'role', 'recr', 'recr')");
		jdbc.update("MERGE INTO PARTY_REL (ENTITY_ID, USER_ID) KEY (ENTITY_ID, USER_ID) VALUES ('recr', 'recx')");
		BpmDefinePo define = new BpmDefinePo();
		define.setName(KEY);
		define.setDefKey(KEY);
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		define.setDefXml(new String(Files.readAllBytes(Paths.get("src/test/resources/bpmn/records.bpmn")), "UTF-8"));
		defineService.deploy(define);
		// ended passes two approvals, recm then rech, and finishes; running gets only recm's,
		// which leaves it waiting at T2.
		ended = procInstService.startProcInst(cmd("recbiz1")).getId();
		finish(ended, "recm");
		finish(ended, "rech");
		running = procInstService.startProcInst(cmd("recbiz2")).getId();
		finish(running, "recm");
		draft = procInstService.saveDraft(cmd("recbiz3")).getId();
	}

	private IbpsProcInstCmd cmd(String bizKey) {
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey(KEY);
		cmd.setCurUser("rece");
		cmd.setBusinessKey(bizKey);
		return cmd;
	}

	private void finish(String instId, String user) {
		IbpsTaskFinishCmd finish = new IbpsTaskFinishCmd();
		finish.setCurUser(user);
		finish.setActionName("agree");
		// Takes the first task of the instance, relying on it having a single open task at each
		// step.
		finish.setTaskId(taskRepository.findByInstId(instId).get(0).getId());
		taskActionService.finishTask(finish);
	}

	/**
	 * Limits each query to this flow's key, so instances of other tests in the same database don't
	 * appear.
	 */
	private static QueryFilter filter() {
		QueryFilter filter = new DefaultQueryFilter();
		filter.addFilterWithRealValue("PROC_DEF_KEY_", KEY, KEY, QueryOP.EQUAL);
		return filter;
	}

	private static List<String> ids(List<? extends IBpmProcInst> insts) {
		List<String> ids = new ArrayList<String>();
		for (IBpmProcInst inst : insts) {
			ids.add(inst.getId());
		}
		return ids;
	}

	@Test
	public void listsOfTheStarterAndTheApprovers() {
		// Unpaged, the starter's list holds running then ended; the draft is not in it.
		assertEquals(Arrays.asList(running, ended), ids(instRepository.queryRequest("rece", filter())));
		QueryFilter paged = filter();
		// The paged query is expected to return only ended, the second entry of the unpaged list,
		// and to set the total of 2 on the filter's page.
		paged.setPage(new Page(2, 1));
		assertEquals(Collections.singletonList(ended), ids(instRepository.queryRequest("rece", paged)));
		assertEquals(Integer.valueOf(2), paged.getPage().getTotalCount());

		assertEquals(Collections.singletonList(draft), ids(procInstService.getDraftByUser("rece", filter())));
		assertEquals(Collections.singletonList(ended), ids(instRepository.queryCompleted("rece", filter())));
		// recm approved both instances, yet only running is expected among its handled ones, while
		// the finished instance rech approved appears under end-handled and the running one, where
		// rech's task waits, under attended.
		assertEquals(Collections.singletonList(running), ids(instRepository.queryHandled("recm", filter())));
		assertEquals(Collections.singletonList(ended), ids(instRepository.queryEndHandled("rech", filter())));
		assertEquals(Collections.singletonList(running), ids(procInstService.getAttendProcInstByUser("rech", filter())));
		assertEquals(running, procInstService.getInfoByBizKey("recbiz2").getId());
		assertEquals(ended, procInstService.getInfoByBizKey("recbiz1").getId());
	}

	@Test
	public void pendingTasksOfAUserAndOfHisRole() {
		BpmTaskPo task = taskRepository.findByInstId(running).get(0);
		// rech's only pending task is T2 of the running instance; recx is not yet a candidate for
		// it.
		List<BpmTaskPo> pending = taskRepository.queryByUser("rech", null, filter());
		assertEquals(1, pending.size());
		assertEquals(task.getId(), pending.get(0).getId());
		assertFalse(taskRepository.isCandidate("recx", task.getId()));

		DefaultBpmIdentity role = new DefaultBpmIdentity("recr", "recr", BpmIdentity.TYPE_PARTY, null, null, null);
		role.setGroupType("role");
		// Adding role recr as a candidate is expected to make its member recx a candidate, both in
		// isCandidate and in the user query driven by the userId parameter.
		assignRepository.newInstance().addCandidate(task, Collections.<BpmIdentity>singletonList(role));
		QueryFilter byUser = filter();
		byUser.addParamsFilter("userId", "recx");
		assertEquals(task.getId(), taskRepository.queryByUser(byUser).get(0).getId());
		assertTrue(taskRepository.isCandidate("recx", task.getId()));

		task.setLockUser("rech");
		// After rech locks the task, isLockByUserId gives null when asked for the holder rech and
		// gives rech when asked for another user; after unlock it gives null again.
		taskRepository.newInstance(task).lock();
		assertNull(taskRepository.isLockByUserId(task.getId(), "rech"));
		assertEquals("rech", taskRepository.isLockByUserId(task.getId(), "recx"));
		taskRepository.newInstance(task).unlock();
		assertNull(taskRepository.isLockByUserId(task.getId(), "recx"));
	}

	@Test
	public void theStackLeadsBackToThePreviousTask() {
		BpmTaskPo task = taskRepository.findByInstId(running).get(0);
		assertEquals("T2", task.getNodeId());
		// From T2 the previous execution is at T1, and the only node behind T1 is T2.
		assertEquals("T1", execRepository.getPrevExec(running, task.getId(), null).getNodeId());
		assertEquals(Collections.singletonList("T2"), execRepository.findBehandNodeIds(running, "T1", false));
	}
}
