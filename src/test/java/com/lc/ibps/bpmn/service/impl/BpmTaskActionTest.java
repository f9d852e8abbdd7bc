/*
 * Integration tests of task actions on bpmn/actions.bpmn, with nodes T1, T2 and T3 in sequence:
 * agree, reject, reject-to-start, refusal of suspended or locked tasks, batch finishing in two
 * modes, triggered flows, manual end, table-mode business data and async failure. Before each
 * test, the users acta and actb and the business-object definition actBo are upserted. Each
 * definition key is deployed at most once per JVM. start() then opens an instance as acta, task()
 * asserts and returns its single open task, and finish() completes that task and returns the node
 * where the instance moved. Results are checked through repositories, raw SQL and the engine's
 * runtime query.
 */
package com.lc.ibps.bpmn.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.activiti.engine.RuntimeService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.util.StreamUtils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.exception.LockedTaskException;
import com.lc.ibps.bpmn.api.exception.SuspendException;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.core.engine.def.DefaultBpmDefineService;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmTaskActionTest {

	@Resource
	private BpmTaskActionServiceImpl actionService;
	@Resource
	private BpmTaskManagerServiceImpl managerService;
	@Resource
	private BpmProcInstService procInstService;
	@Resource
	private DefaultBpmDefineService defineService;
	@Resource
	private BpmTaskRepository taskRepository;
	@Resource
	private BpmInstRepository instRepository;
	@Resource
	private BpmInstHisRepository instHisRepository;
	@Resource
	private BpmApproveHisRepository approveHisRepository;
	@Resource
	private RuntimeService runtimeService;
	@Resource
	private BpmCommonStatmentService statmentService;
	@Resource
	private DataSource dataSource;
	private JdbcTemplate jdbc;
	/**
	 * Static because JUnit 4 builds a new test object for each test method; an instance field
	 * would forget earlier deployments and redeploy the same key.
	 */
	private static final Set<String> DEPLOYED = new HashSet<String>();

	@Before
	public void peopleAndBo() {
		jdbc = new JdbcTemplate(dataSource);
		// MERGE keyed on ID updates existing rows rather than failing on duplicates, so the setup
		// can run before every test. The full names are what the lock messages must show.
		jdbc.update("MERGE INTO PARTY_USER (ID, ACCOUNT, FULLNAME) KEY (ID) VALUES ('acta','acta','甲'), ('actb','actb','乙')");
		// The definition behind the table-mode tests: code actBo, version 1, main records in
		// act_bo with primary-key attribute id.
		jdbc.update("MERGE INTO BO_DEF (CODE, VERSION, TABLE_NAME, PK_ATTR) KEY (CODE, VERSION) VALUES ('actBo', 1, 'act_bo', 'id')");
	}

	@Test
	public void agreeMovesNodeByNodeToTheEnd() throws Exception {
		IBpmProcInst inst = start("actAgree");
		assertEquals("T1", task(inst).getNodeId());
		assertEquals("T2", finish(inst, "acta", "agree"));
		// After T1, the T2 task is offered to actb.
		assertTrue(taskRepository.isCandidate("actb", task(inst).getId()));
		assertEquals("T3", finish(inst, "actb", "agree"));
		// Finished without finish(), because after T3 no task remains and task() would fail on the
		// empty list.
		actionService.finishTask(cmd(task(inst), "actb", "agree"));
		assertEnded(inst, "end");
		// Three history entries, one for each finished task T1, T2 and T3.
		assertEquals(3, approveHisRepository.queryHistorys(inst.getId()).size());
	}

	@Test
	public void rejectGoesToThePreviousNodeAndRejectToStartToTheFirst() throws Exception {
		IBpmProcInst inst = start("actReject");
		finish(inst, "acta", "agree");
		assertEquals("T3", finish(inst, "actb", "agree"));
		// Reject steps back one node, T3 to T2, while rejectToStart below jumps to T1 from T3
		// whatever nodes lie between.
		assertEquals("T2", finish(inst, "actb", "reject"));
		assertEquals("T3", finish(inst, "actb", "agree"));
		assertEquals("T1", finish(inst, "actb", "rejectToStart"));
		// Back on T1 the candidate is acta again, and the flow goes forward from there as before.
		assertTrue(taskRepository.isCandidate("acta", task(inst).getId()));
		assertEquals("T2", finish(inst, "acta", "agree"));
	}

	@Test
	public void suspendedOrLockedTasksAreRefused() throws Exception {
		IBpmProcInst inst = start("actRefuse");
		BpmTaskPo task = task(inst);
		// The manager service suspends by task id; refusal() unwraps the cause so its exact
		// exception type can be tested.
		managerService.suspendProcess(task.getId());
		assertTrue(refusal(cmd(task, "acta", "agree")) instanceof SuspendException);
		managerService.recoverProcess(task.getId());

		managerService.lock("acta", task.getId());
		// actb is refused while acta holds the lock, and the message names the holder by full name
		// (甲), not by account.
		Throwable locked = refusal(cmd(task, "actb", "agree"));
		assertTrue(locked instanceof LockedTaskException);
		assertTrue(locked.getMessage().contains("甲"));
		try {
			managerService.unlock("actb", false, task.getId());
			fail();
		} catch (BaseException e) {
			assertTrue(e.getMessage().contains("甲"));
		}
		// The lock blocks only other users: acta, the holder, still finishes.
		assertEquals("T2", finish(inst, "acta", "agree"));
	}

	@Test
	public void aBatchOfTwoFinishesInBothModes() throws Exception {
		for (String mode : new String[] { "foreach", "executor" }) {
			IBpmProcInst one = start("actBatch"), two = start("actBatch");
			IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
			cmd.setCurUser("acta");
			cmd.setActionName("agree");
			cmd.setApprovalOpinion("act批量" + mode);
			// Batch finishing takes the task ids as one comma-separated string.
			cmd.setTaskIds(task(one).getId() + "," + task(two).getId());
			// The batch mode is read from this system property; clearing it in finally keeps it
			// from leaking into later tests.
			System.setProperty("bpm.task.batch.type", mode);
			try {
				actionService.finishTasks(cmd);
			} finally {
				System.clearProperty("bpm.task.batch.type");
			}
			// The mode is the assertion message, so a failure shows which mode broke.
			assertEquals(mode, "T2", task(one).getNodeId());
			assertEquals(mode, "T2", task(two).getNodeId());
			// 常用语计数按发布顺序运行：标记计入后，两个任务的意见各计一次
			statmentService.updateTimes("act标记" + mode, "acta", "agree");
			// Polls up to 50 times 100 ms, about 5 seconds, for the marker's row before the batch
			// opinion is checked.
			for (int i = 0; i < 50 && times("act标记" + mode).isEmpty(); i++) {
				Thread.sleep(100);
			}
			// One row with count 2: both tasks' opinions were counted against the same phrase.
			assertEquals(mode, Collections.singletonList(2), times("act批量" + mode));
		}
	}

	/**
	 * One TIMES_ value per matching row; an empty list means the phrase has not been counted yet.
	 */
	private List<Integer> times(String opinion) {
		return jdbc.queryForList("SELECT TIMES_ FROM BPM_COMMON_STATMENT WHERE VALUE_ = ?", Integer.class, opinion);
	}

	@Test
	public void aTriggerFlowStartsWithTheUsersChosenForIt() throws Exception {
		// The triggered flow must be deployed before the triggering one finishes its task, or the
		// trigger has no definition to start.
		deploy("actTriggered");
		IBpmProcInst inst = start("actTrigger");
		// Binds agree on node T1 of this instance's definition to a start of actTriggered.
		jdbc.update("INSERT INTO BPM_TRIGER_FLOW (ID_, DEF_ID_, NODE_ID_, ACTION_, TRIGER_FLOW_KEY_) VALUES ('acttf', ?, 'T1', 'agree', 'actTriggered')",
				inst.getProcDefId());
		IbpsTaskFinishCmd cmd = cmd(task(inst), "acta", "agree");
		// Under bpm_trigger_users_, node T1 maps to the users chosen for the triggered flow's
		// first task, here actb as an employee.
		cmd.addTransitVars("bpm_trigger_users_", Collections.singletonMap("T1",
				Collections.singletonList(new DefaultBpmIdentity("actb", "乙", BpmIdentity.TYPE_EMPLOYEE, null, null, null))));
		actionService.finishTask(cmd);
		// queryForObject throws unless exactly one actTriggered instance exists, so the trigger
		// must have fired exactly once.
		String triggered = jdbc.queryForObject("SELECT ID_ FROM BPM_INST WHERE PROC_DEF_KEY_ = 'actTriggered'", String.class);
		assertTrue(taskRepository.isCandidate("actb", taskRepository.findByInstId(triggered).get(0).getId()));
	}

	@Test
	public void endByTaskIdsEndsTheInstance() throws Exception {
		IBpmProcInst inst = start("actEnd");
		managerService.endProcessByTaskIds(task(inst).getId(), "inner", "stop", "acta");
		assertEnded(inst, "manualEnd");
	}

	/**
	 * In table mode the business data is saved as a business-object record, and the instance is
	 * linked to it by a main business-relation row.
	 */
	@Test
	public void tableModeDataIsSavedAndLinked() throws Exception {
		IBpmProcInst inst = start("actTable");
		IbpsTaskFinishCmd cmd = cmd(task(inst), "acta", "agree");
		cmd.setDataMode("table");
		cmd.setBusData("{\"title\":\"act\"}");
		actionService.finishTask(cmd);
		// The main relation row for form act_bo holds the business key, which is then used as the
		// record id in BO_DATA.
		String key = jdbc.queryForObject("SELECT BUSINESSKEY_ FROM BPM_BUS_REL WHERE PROC_INST_ID_ = ? AND IS_MAIN_ = 1 AND FORM_IDENTIFY_ = 'act_bo'",
				String.class, inst.getId());
		String data = jdbc.queryForObject("SELECT DATA FROM BO_DATA WHERE ID = ? AND BO_CODE = 'actBo'", String.class, key);
		assertTrue(data, data.contains("\"title\":\"act\""));
	}

	@Test
	public void anAsyncFailureIsRolledBackAndReportedToTheAdministrators() throws Exception {
		IBpmProcInst inst = start("actAsync");
		IbpsTaskFinishCmd cmd = cmd(task(inst), "acta", "agree");
		cmd.setDataMode("table");
		// Text that is not JSON makes the table-mode save fail inside the async finish.
		cmd.setBusData("not json");
		try {
			actionService.finishTaskAsync(cmd).get();
		} catch (ExecutionException rolledBack) {
			// the failed finish is rolled back; the report to the administrators stays
		}
		// Still on T1, so the failed finish left no trace on the task.
		assertEquals("T1", task(inst).getNodeId());
		// The trailing comma in the pattern keeps an id that merely begins with this task's id
		// from matching.
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM MESSAGE WHERE RECEIVERS = '1' AND CONTENT LIKE ?",
				Integer.class, "%TaskIds=" + cmd.getTaskId() + ",%"));
	}

	/** Deploys the test's designer XML under the key. */
	private void deploy(String key) throws Exception {
		// add returns true only for a key not yet in the set, so each key is deployed once per
		// JVM.
		if (DEPLOYED.add(key)) {
			BpmDefinePo define = new BpmDefinePo();
			define.setName(key);
			define.setDefKey(key);
			define.setDefXml(StreamUtils.copyToString(getClass().getResourceAsStream("/bpmn/actions.bpmn"), StandardCharsets.UTF_8));
			defineService.deploy(define);
		}
	}

	/** Deploys the definition and starts an instance as acta. */
	private IBpmProcInst start(String key) throws Exception {
		// Only the flow key and acta as the current user are set, so every instance starts on T1
		// with acta as the candidate.
		deploy(key);
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey(key);
		cmd.setCurUser("acta");
		return procInstService.startProcInst(cmd);
	}

	/**
	 * Asserts exactly one open task, so a call on an ended instance fails the test.
	 */
	private BpmTaskPo task(IBpmProcInst inst) {
		List<BpmTaskPo> tasks = taskRepository.findByInstId(inst.getId());
		assertEquals(1, tasks.size());
		return tasks.get(0);
	}

	private IbpsTaskFinishCmd cmd(BpmTaskPo task, String user, String action) {
		IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
		cmd.setCurUser(user);
		cmd.setActionName(action);
		cmd.setTaskId(task.getId());
		return cmd;
	}

	/** Finishes the instance's only task and returns the node of its next task. */
	private String finish(IBpmProcInst inst, String user, String action) {
		// Re-reads the single open task after finishing, so a finish that ends the instance fails
		// here.
		actionService.finishTask(cmd(task(inst), user, action));
		return task(inst).getNodeId();
	}

	/**
	 * The service wraps a refusal in a BaseException, and the cause carries the reason; other
	 * exceptions propagate, and a successful finish fails the test.
	 */
	private Throwable refusal(IbpsTaskFinishCmd cmd) {
		try {
			actionService.finishTask(cmd);
		} catch (BaseException e) {
			return e.getCause();
		}
		throw new AssertionError("finished");
	}

	/**
	 * An ended instance leaves only its history record, with the given status, and has no running
	 * record, no open tasks and no engine instance.
	 */
	private void assertEnded(IBpmProcInst inst, String status) {
		assertEquals(status, instHisRepository.get(inst.getId()).getStatus());
		assertNull(instRepository.get(inst.getId()));
		assertTrue(taskRepository.findByInstId(inst.getId()).isEmpty());
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count());
	}
}
