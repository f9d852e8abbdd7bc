/*
 * Integration tests for the process-instance service, run in the Spring context from
 * bpmn-context.xml against the Activiti engine and the module's own tables. Each test deploys
 * bpmn/inst.bpmn under its own definition key, so instances from different tests never share a
 * definition. The helpers build start commands and fetch an instance's single open task and that
 * task's candidate users. Checks are made on both sides: the module's task, assignment and status
 * data, and the engine's runtime instances, counted by the instance's engine id.
 */
package com.lc.ibps.bpmn.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.activiti.engine.RuntimeService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.exception.StartFlowException;
import com.lc.ibps.bpmn.api.model.image.FlowImageStyle;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.core.engine.def.DefaultBpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.FlowStatusColorUtil;

/** Running instances through the context, on bpmn/inst.bpmn: Check1 (users insta,instb) → Confirm2 (the starter). */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmProcInstServiceImplTest {

	@Resource
	private BpmProcInstServiceImpl service;
	@Resource
	private BpmProcStatusServiceImpl statusService;
	@Resource
	private DefaultBpmDefineService defineService;
	@Resource
	private BpmTaskActionService taskActionService;
	/**
	 * Reads the module's open tasks of an instance, independently of what the service under test
	 * returns.
	 */
	@Resource
	private BpmTaskRepository taskRepository;
	@Resource
	private BpmTaskAssignRepository assignRepository;
	/**
	 * Lets the tests check the engine side directly, so a module record that outlives its engine
	 * instance, or the reverse, shows up.
	 */
	@Resource
	private RuntimeService runtimeService;
	/**
	 * Used only for raw SQL on the MESSAGE table, where failure reports are counted.
	 */
	@Resource
	private DataSource dataSource;

	/**
	 * The Scanner delimiter "\A" matches only at the start of input, so next() returns the whole
	 * stream as one token, i.e. the full XML. Name and key are both the given key, and the key is
	 * returned so the call can be nested inside cmd(...).
	 */
	private String deploy(String defKey) {
		InputStream in = getClass().getResourceAsStream("/bpmn/inst.bpmn");
		BpmDefinePo define = new BpmDefinePo();
		define.setName(defKey);
		define.setDefKey(defKey);
		define.setDefXml(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		defineService.deploy(define);
		return defKey;
	}

	/**
	 * The user id doubles as the display name; no destination or business data is set, so the
	 * start follows the definition's normal first node.
	 */
	private IbpsProcInstCmd cmd(String defKey, String user) {
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey(defKey);
		cmd.setCurUser(user);
		cmd.setCurUserName(user);
		return cmd;
	}

	/**
	 * Fails the test unless exactly one task is open and it sits on nodeId, so every caller both
	 * fetches and checks the instance's position.
	 */
	private BpmTaskPo onlyTask(IBpmProcInst inst, String nodeId) {
		List<BpmTaskPo> tasks = taskRepository.findByInstId(inst.getId());
		assertEquals(1, tasks.size());
		assertEquals(nodeId, tasks.get(0).getNodeId());
		return tasks.get(0);
	}

	/**
	 * A sorted set makes the comparison ignore row order and duplicates: assignment rows for
	 * instb, insta, instb give [insta, instb].
	 */
	private TreeSet<String> candidates(BpmTaskPo task) {
		TreeSet<String> users = new TreeSet<String>();
		for (BpmTaskAssignPo assign : assignRepository.getByTask(task.getId())) {
			users.add(assign.getExecutor());
		}
		return users;
	}

	/**
	 * Returns 1 while the engine still runs the instance and 0 once the engine has removed it.
	 */
	private long engineCount(IBpmProcInst inst) {
		return runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count();
	}

	@Test
	public void startCreatesFirstTaskWithRuleUsersListedAndColoured() {
		IBpmProcInst inst = service.startProcInst(cmd(deploy("inststart"), "insts"));
		assertEquals(ProcInstStatus.STATUS_RUNNING.getKey(), inst.getStatus());
		assertEquals(1, engineCount(inst));
		BpmTaskPo task = onlyTask(inst, "Check1");
		assertEquals(new TreeSet<String>(Arrays.asList("insta", "instb")), candidates(task));
		List<String> ids = new ArrayList<String>();
		for (IBpmProcInst mine : service.getProcInstByUser("insts")) {
			ids.add(mine.getId());
		}
		assertTrue(ids.contains(inst.getId()));
		// An empty user id must yield no instances rather than match every starter.
		assertTrue(service.getProcInstByUser("").isEmpty());

		// Agreeing as insta, one of Check1's two candidates, moves the instance to Confirm2, whose
		// only candidate is the starter.
		IbpsTaskFinishCmd finish = new IbpsTaskFinishCmd();
		finish.setCurUser("insta");
		finish.setActionName("agree");
		finish.setTaskId(task.getId());
		taskActionService.finishTask(finish);
		assertEquals(Collections.singleton("insts"), candidates(onlyTask(inst, "Confirm2")));

		// Status entries are keyed by node id; each border colour must equal the colour map's
		// entry for that node's status, so the status and the colour cannot drift apart.
		Map<String, FlowImageStyle> status = statusService.getProcInstStatus(inst.getId());
		Map<String, String> colors = FlowStatusColorUtil.getStatusColorMap();
		assertEquals(NodeStatus.AGREE.getKey(), status.get("Check1").getStatus());
		assertEquals(colors.get(NodeStatus.AGREE.getKey()), status.get("Check1").getBorderColor());
		assertEquals(NodeStatus.PENDING.getKey(), status.get("Confirm2").getStatus());
		assertEquals(colors.get(NodeStatus.PENDING.getKey()), status.get("Confirm2").getBorderColor());
	}

	@Test
	public void queriesReturnTheFoundInstancesAsAJsonArray() {
		String defKey = deploy("instquery");
		Map<String, String> started = new HashMap<String, String>();
		for (int i = 0; i < 2; i++) {
			IBpmProcInst inst = service.startProcInst(cmd(defKey, "instq"));
			started.put(inst.getId(), inst.getSubject());
		}
		Map<String, String> found = new HashMap<String, String>();
		// queryRequest returns a JSON string, which is parsed back into instance records.
		// Comparing id-to-subject maps checks both which instances are found and their subjects,
		// regardless of order.
		for (BpmInstPo inst : JacksonUtil.getDTOList(service.queryRequest("instq", new DefaultQueryFilter()), BpmInstPo.class)) {
			found.put(inst.getId(), inst.getSubject());
		}
		assertEquals(started, found);
		// No draft was saved under instq, so the exact empty JSON array is expected.
		assertEquals("[]", service.queryDrafts("instq", new DefaultQueryFilter()));
	}

	@Test
	public void destinationStartLandsOnTheChosenNode() {
		IbpsProcInstCmd cmd = cmd(deploy("instdest"), "insts");
		// With a destination, the start skips Check1 and opens the task straight on Confirm2.
		cmd.setDestination("Confirm2");
		IBpmProcInst inst = service.startProcInst(cmd);
		assertEquals(Collections.singleton("insts"), candidates(onlyTask(inst, "Confirm2")));
	}

	@Test
	public void draftStartsLaterAndOnlyOnce() {
		IBpmProcInst draft = service.saveDraft(cmd(deploy("instdraft"), "insts"));
		assertEquals(ProcInstStatus.STATUS_DRAFT.getKey(), service.getProcInst(draft.getId()).getStatus());
		// A draft gets an instance record in draft status but no task, since the engine has not
		// started it.
		assertTrue(taskRepository.findByInstId(draft.getId()).isEmpty());

		// Starting the draft must reuse the draft's instance id, not create a second record.
		IBpmProcInst inst = service.startDraftProcInst(service.getProcInst(draft.getId()), null);
		assertEquals(draft.getId(), inst.getId());
		assertEquals(1, engineCount(inst));
		onlyTask(inst, "Check1");
		try {
			// The record is no longer a draft, so a second start must throw StartFlowException.
			service.startDraftProcInst(service.getProcInst(draft.getId()), null);
			fail("a running instance was started again");
		} catch (StartFlowException expected) {
		}
	}

	@Test
	public void suspendStopsEngineAndTasksRecoverUndoesIt() {
		IBpmProcInst inst = service.startProcInst(cmd(deploy("instsusp"), "insts"));
		String bpmnInstId = inst.getBpmnInstId();
		// Suspend and recover take the engine instance id, while isSuspendByInst takes the module
		// id; the asserts check that both sides and the task's suspend state follow.
		service.suspendProcInst(bpmnInstId);
		assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(bpmnInstId).singleResult().isSuspended());
		assertTrue(service.isSuspendByInst(inst.getId()));
		assertEquals(BpmTaskPo.SUSPEND, onlyTask(inst, "Check1").getSuspendState());

		service.recoverProcInst(bpmnInstId);
		assertFalse(runtimeService.createProcessInstanceQuery().processInstanceId(bpmnInstId).singleResult().isSuspended());
		assertFalse(service.isSuspendByInst(inst.getId()));
		assertEquals(BpmTaskPo.UNSUSPEND, onlyTask(inst, "Check1").getSuspendState());
	}

	@Test
	public void endAndDeleteLeaveNoEngineInstance() {
		String defKey = deploy("instend");
		IBpmProcInst ended = service.startProcInst(cmd(defKey, "insts"));
		IBpmProcInst deleted = service.startProcInst(cmd(defKey, "insts"));

		// After ending, the running record is gone (getProcInst gives null), yet a record in end
		// status is still found through the engine id.
		service.endProcInst(ended.getId());
		assertEquals(0, engineCount(ended));
		assertTrue(taskRepository.findByInstId(ended.getId()).isEmpty());
		assertNull(service.getProcInst(ended.getId()));
		assertEquals(ProcInstStatus.STATUS_END.getKey(), service.getProcInstByBpmnInst(ended.getBpmnInstId()).getStatus());

		// Delete gets the same checks except the ended-status lookup.
		service.delProcInst(deleted.getId());
		assertEquals(0, engineCount(deleted));
		assertTrue(taskRepository.findByInstId(deleted.getId()).isEmpty());
		assertNull(service.getProcInst(deleted.getId()));
	}

	@Test(expected = StartFlowException.class)
	public void startWithoutDefinitionIsRefused() {
		// A null flow key names no definition, so the start is refused.
		service.startProcInst(cmd(null, "insts"));
	}

	@Test
	public void asyncDraftStartKeepsTheCallerAndAFailedAsyncStartIsReported() throws Exception {
		String defKey = deploy("instasync");
		IBpmProcInst draft = service.saveDraft(cmd(defKey, "insts"));
		// The async start runs away from this thread, so the creator asserted below shows that the
		// caller's context user travels with the call.
		ContextUtil.setCurrentUser(new User() {
			public String getUserId() {
				return "insts";
			}

			public String getFullname() {
				return "insts";
			}
		});
		try {
			service.startDraftProcInstAsync(service.getProcInst(draft.getId()), null).get();
		} finally {
			// Cleared in finally so later tests on this thread do not inherit the user.
			ContextUtil.setCurrentUser(null);
		}
		assertEquals("insts", service.getProcInst(draft.getId()).getCreateBy());

		IbpsProcInstCmd bad = cmd(defKey, "insts");
		// A destination missing from the definition makes the engine fail during the async start,
		// surfacing here as an ExecutionException from get().
		bad.setDestination("NoSuchNode");
		try {
			service.startProcInstAsync(bad).get();
		} catch (ExecutionException rolledBack) {
			// the engine's failure marks the call's transaction rollback-only
		}
		// Only the draft's engine instance exists for this key: the failed start left none behind.
		assertEquals(1, runtimeService.createProcessInstanceQuery().processDefinitionKey(defKey).count());
		// Exactly one MESSAGE row addressed to receiver '1' mentions the key in its subject, which
		// shows the async failure was reported once and that the report was not rolled back with
		// the start.
		assertEquals(Integer.valueOf(1), new JdbcTemplate(dataSource).queryForObject(
				"SELECT COUNT(*) FROM MESSAGE WHERE RECEIVERS = '1' AND SUBJECT LIKE '%instasync%'", Integer.class));
	}
}
