/*
 * Runs one process end to end against the module's Spring context. It writes four users and an
 * "hr" role with two members straight into the party tables, then deploys the BPMN file, prints
 * the parsed nodes and starts an instance as emp. After that it finishes the first open task with
 * an agree action, over and over, until the instance has no tasks left. Last, it prints the status
 * kept in instance history. The steps share one JdbcTemplate and one context, and the inserts run
 * first so the rows are there when tasks are assigned.
 */
package com.lc.ibps.bpmn.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.activiti.engine.ProcessEngine;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.core.engine.def.DefaultBpmDefineService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

/**
 * The calling platform's part: loads the module's context, puts people into the organisation, deploys a designer
 * XML, starts an instance as the first person and finishes each open task with agree as its assignee.
 */
public class BpmnExample {

	public static void main(String[] args) throws Exception {
		// A relative path resolves against the working directory, so by default the program must
		// be started from the project root.
		String file = args.length > 0 ? args[0] : "example/leave.bpmn";
		// Try-with-resources closes the context on exit, which shuts down the engine and the other
		// beans even when a step throws.
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/bpmn-context.xml")) {
			ProcessEngine engine = context.getBean(ProcessEngine.class);
			System.out.println("engine: " + engine.getName() + " " + ProcessEngine.VERSION);

			JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
			String[][] people = { { "emp", "王小明" }, { "manager", "李经理" }, { "hr1", "赵人事" }, { "hr2", "钱人事" } };
			for (String[] person : people) {
				// ID and ACCOUNT get the same value, so the account names double as the user IDs
				// that setCurUser is given later.
				jdbc.update("INSERT INTO PARTY_USER (ID, ACCOUNT, FULLNAME) VALUES (?, ?, ?)", person[0], person[0], person[1]);
			}
			jdbc.update("INSERT INTO PARTY_ENTITY (ID, PARTY_TYPE, NAME, ALIAS) VALUES ('hr', 'role', '人事部', 'hr')");
			jdbc.update("INSERT INTO PARTY_REL (ENTITY_ID, USER_ID) VALUES ('hr', 'hr1'), ('hr', 'hr2')");

			BpmDefinePo define = new BpmDefinePo();
			define.setName("请假流程");
			define.setDefKey("leave");
			define.setDefXml(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			// The lines after this read defId and version from the same define object, so deploy
			// is expected to fill them in.
			boolean deployed = context.getBean(DefaultBpmDefineService.class).deploy(define);
			List<String> nodes = new ArrayList<String>();
			for (IBpmNodeDefine node : context.getBean(IBpmDefineReader.class).getBpmProcDefine(define.getDefId()).getBpmNodeDefineList()) {
				// Each node prints as its id followed by its type key in brackets.
				nodes.add(node.getNodeId() + "(" + node.getType().getKey() + ")");
			}
			System.out.println("deployed: " + deployed + " id=" + define.getDefId() + " version=" + define.getVersion() + " nodes=" + nodes);

			IbpsProcInstCmd start = new IbpsProcInstCmd();
			start.setFlowKey("leave");
			start.setCurUser("emp");
			start.setCurUserName("王小明");
			// The definition is found by key, so "leave" has to match the defKey set above.
			IBpmProcInst inst = context.getBean(BpmProcInstService.class).startProcInst(start);
			System.out.println("started: " + inst.getSubject() + " status=" + inst.getStatus());

			BpmTaskRepository taskRepository = context.getBean(BpmTaskRepository.class);
			BpmTaskAssignRepository assignRepository = context.getBean(BpmTaskAssignRepository.class);
			// The task list is read again after every finish, because finishing a task can create
			// the next ones. The loop ends only when the instance has no open task.
			List<BpmTaskPo> tasks = taskRepository.findByInstId(inst.getId());
			while (!tasks.isEmpty()) {
				BpmTaskPo task = tasks.get(0);
				List<String> assignees = new ArrayList<String>();
				for (BpmTaskAssignPo assign : assignRepository.getByTask(task.getId())) {
					assignees.add(assign.getExecutor());
				}
				System.out.println("task: " + task.getName() + " assignees=" + assignees);
				IbpsTaskFinishCmd finish = new IbpsTaskFinishCmd();
				// Only the first assignee acts. A task assigned to both role members is finished
				// by whichever is listed first, and a task with no assignee makes get(0) throw
				// IndexOutOfBoundsException.
				finish.setCurUser(assignees.get(0));
				finish.setActionName("agree");
				finish.setApprovalOpinion("同意");
				finish.setTaskId(task.getId());
				context.getBean(BpmTaskActionService.class).finishTask(finish);
				System.out.println("  " + assignees.get(0) + " agreed");
				tasks = taskRepository.findByInstId(inst.getId());
			}
			// Status is read from the history repository, because ProcessEndListener deletes the
			// live instance record once the process completes.
			System.out.println("instance: status=" + context.getBean(BpmInstHisRepository.class).get(inst.getId()).getStatus());
		}
	}
}
