/*
 * Deploys records.bpmn under key actTask, starts an instance and copies its first task at T1 to
 * user recz, expecting a second engine task assigned to recz, a second module task on T1 and recz
 * as a candidate. It then builds a task for node T1 from the original task's execution and copies
 * that task to recy as well.
 */
package com.lc.ibps.bpmn.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.annotation.Resource;

import org.activiti.engine.TaskService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.core.engine.def.DefaultBpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.ActTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.service.ActTaskService;

/** 把任务复制给第二个用户：引擎与模块的表上都多出他的任务；没有审批记录的任务也能复制。 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class ActTaskServiceImplTest {

	@Resource
	private DefaultBpmDefineService defineService;
	@Resource
	private BpmProcInstServiceImpl procInstService;
	@Resource
	private ActTaskService actTaskService;
	@Resource
	private TaskService taskService;
	@Resource
	private BpmTaskRepository taskRepository;
	@Resource
	private IBpmDefineReader bpmDefineReader;

	@Test
	public void taskIsCopiedToASecondUser() throws Exception {
		BpmDefinePo define = new BpmDefinePo();
		define.setName("actTask");
		define.setDefKey("actTask");
		// The same file the records tests use, deployed under its own key; the path is relative to
		// the working directory.
		define.setDefXml(new String(Files.readAllBytes(Paths.get("src/test/resources/bpmn/records.bpmn")), "UTF-8"));
		defineService.deploy(define);
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey("actTask");
		cmd.setCurUser("recs");
		IBpmProcInst inst = procInstService.startProcInst(cmd);
		BpmTaskPo task = taskRepository.findByInstId(inst.getId()).get(0);

		// Takes the task's engine id (getTaskId) and returns a record whose id serves both the
		// engine query and the module's isCandidate check.
		ActTaskPo copy = actTaskService.createTask(task.getTaskId(), "recz");

		// Engine queries use the engine instance id from getBpmnInstId, while module lookups use
		// the module instance id.
		assertEquals(2, taskService.createTaskQuery().processInstanceId(inst.getBpmnInstId()).count());
		assertEquals("recz", taskService.createTaskQuery().taskId(copy.getId()).singleResult().getAssignee());
		assertEquals(2, taskRepository.findByInstAndNode(inst.getId(), "T1").size());
		assertTrue(taskRepository.isCandidate("recz", copy.getId()));

		// 按节点新建的任务没有审批记录，也能复制
		ActTaskPo made = actTaskService.createTask(task.getExecId(), inst, bpmDefineReader.getNode(task.getProcDefId(), "T1"));
		ActTaskPo copyOfMade = actTaskService.createTask(made.getId(), "recy");
		assertTrue(taskRepository.isCandidate("recy", copyOfMade.getId()));
	}
}
