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

	private static final String KEY = "t7rec";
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
		if (running != null) {
			return;
		}
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("MERGE INTO PARTY_USER (ID, ACCOUNT, FULLNAME) KEY (ID) VALUES ('t7x', 't7x', 't7x')");
		jdbc.update("MERGE INTO PARTY_ENTITY (ID, PARTY_TYPE, NAME, ALIAS) KEY (ID) VALUES ('t7r', 'role', 't7r', 't7r')");
		jdbc.update("MERGE INTO PARTY_REL (ENTITY_ID, USER_ID) KEY (ENTITY_ID, USER_ID) VALUES ('t7r', 't7x')");
		BpmDefinePo define = new BpmDefinePo();
		define.setName(KEY);
		define.setDefKey(KEY);
		define.setDefXml(new String(Files.readAllBytes(Paths.get("src/test/resources/bpmn/t7-records.bpmn")), "UTF-8"));
		defineService.deploy(define);
		ended = procInstService.startProcInst(cmd("t7biz1")).getId();
		finish(ended, "t7m");
		finish(ended, "t7h");
		running = procInstService.startProcInst(cmd("t7biz2")).getId();
		finish(running, "t7m");
		draft = procInstService.saveDraft(cmd("t7biz3")).getId();
	}

	private IbpsProcInstCmd cmd(String bizKey) {
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey(KEY);
		cmd.setCurUser("t7e");
		cmd.setBusinessKey(bizKey);
		return cmd;
	}

	private void finish(String instId, String user) {
		IbpsTaskFinishCmd finish = new IbpsTaskFinishCmd();
		finish.setCurUser(user);
		finish.setActionName("agree");
		finish.setTaskId(taskRepository.findByInstId(instId).get(0).getId());
		taskActionService.finishTask(finish);
	}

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
		assertEquals(Arrays.asList(running, ended), ids(instRepository.queryRequest("t7e", filter())));
		QueryFilter paged = filter();
		paged.setPage(new Page(2, 1));
		assertEquals(Collections.singletonList(ended), ids(instRepository.queryRequest("t7e", paged)));
		assertEquals(Integer.valueOf(2), paged.getPage().getTotalCount());

		assertEquals(Collections.singletonList(draft), ids(procInstService.getDraftByUser("t7e", filter())));
		assertEquals(Collections.singletonList(ended), ids(instRepository.queryCompleted("t7e", filter())));
		assertEquals(Collections.singletonList(running), ids(instRepository.queryHandled("t7m", filter())));
		assertEquals(Collections.singletonList(ended), ids(instRepository.queryEndHandled("t7h", filter())));
		assertEquals(Collections.singletonList(running), ids(procInstService.getAttendProcInstByUser("t7h", filter())));
		assertEquals(running, procInstService.getInfoByBizKey("t7biz2").getId());
		assertEquals(ended, procInstService.getInfoByBizKey("t7biz1").getId());
	}

	@Test
	public void pendingTasksOfAUserAndOfHisRole() {
		BpmTaskPo task = taskRepository.findByInstId(running).get(0);
		List<BpmTaskPo> pending = taskRepository.queryByUser("t7h", null, filter());
		assertEquals(1, pending.size());
		assertEquals(task.getId(), pending.get(0).getId());
		assertFalse(taskRepository.isCandidate("t7x", task.getId()));

		DefaultBpmIdentity role = new DefaultBpmIdentity("t7r", "t7r", BpmIdentity.TYPE_PARTY, null, null, null);
		role.setGroupType("role");
		assignRepository.newInstance().addCandidate(task, Collections.<BpmIdentity>singletonList(role));
		QueryFilter byUser = filter();
		byUser.addParamsFilter("userId", "t7x");
		assertEquals(task.getId(), taskRepository.queryByUser(byUser).get(0).getId());
		assertTrue(taskRepository.isCandidate("t7x", task.getId()));

		task.setLockUser("t7h");
		taskRepository.newInstance(task).lock();
		assertNull(taskRepository.isLockByUserId(task.getId(), "t7h"));
		assertEquals("t7h", taskRepository.isLockByUserId(task.getId(), "t7x"));
		taskRepository.newInstance(task).unlock();
		assertNull(taskRepository.isLockByUserId(task.getId(), "t7x"));
	}

	@Test
	public void theStackLeadsBackToThePreviousTask() {
		BpmTaskPo task = taskRepository.findByInstId(running).get(0);
		assertEquals("T2", task.getNodeId());
		assertEquals("T1", execRepository.getPrevExec(running, task.getId(), null).getNodeId());
		assertEquals(Collections.singletonList("T2"), execRepository.findBehandNodeIds(running, "T1", false));
	}
}
