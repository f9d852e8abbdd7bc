/*
 * Deploys sign-vote.bpmn and runs its sign node S twice with signers sgA and sgB, expecting the
 * flow to reach Pass when both agree and NoPass when sgB opposes. The vote helper starts a new
 * instance, finishes each of the two sign tasks as the user named on its sign record, checks the
 * sign result on every record of S, and returns the node of the one task left.
 */
package com.lc.ibps.bpmn.plugin.task.taskaction.runtime;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.util.StreamUtils;

import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.api.service.BpmTaskActionService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.core.engine.def.DefaultBpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class SignVoteTest {

	@Resource
	private BpmTaskActionService actionService;
	@Resource
	private BpmProcInstService procInstService;
	@Resource
	private DefaultBpmDefineService defineService;
	@Resource
	private BpmTaskRepository taskRepository;
	@Resource
	private BpmTaskSignRepository signRepository;

	/** Sign node S of sgA and sgB; its gateway goes on by the round's result. */
	@Test
	public void signNodeCountsTheVotesOfItsUsers() throws Exception {
		BpmDefinePo def = new BpmDefinePo();
		def.setName("signVote");
		def.setDefKey("signVote");
		def.setDefXml(StreamUtils.copyToString(getClass().getResourceAsStream("/bpmn/sign-vote.bpmn"), StandardCharsets.UTF_8));
		// Deployed once; each round starts its own instance of the same key, so the two rounds'
		// records never mix.
		defineService.deploy(def);

		// sgB's action decides the result: agree yields signPass and node Pass, oppose yields
		// signNoPass and node NoPass.
		assertEquals("Pass", vote("agree", "signPass"));
		assertEquals("NoPass", vote("oppose", "signNoPass"));
	}

	/** sgA agrees, sgB acts on its task (found by its sign record); returns the next node. */
	private String vote(String secondAction, String signResult) {
		IbpsProcInstCmd start = new IbpsProcInstCmd();
		start.setFlowKey("signVote");
		start.setCurUser("sgA");
		IBpmProcInst inst = procInstService.startProcInst(start);
		// Node S is expected to open one task per signer, two in all.
		List<BpmTaskPo> tasks = taskRepository.findByInstId(inst.getId());
		assertEquals(2, tasks.size());
		for (BpmTaskPo task : tasks) {
			// The signer comes from the first sign record of the task's getTaskId value, while
			// finishTask below is given the task's getId value.
			String user = signRepository.findByTaskId(task.getTaskId()).get(0).getQualifiedId();
			IbpsTaskFinishCmd cmd = new IbpsTaskFinishCmd();
			cmd.setCurUser(user);
			// sgA always agrees, so only secondAction changes the round's outcome.
			cmd.setActionName("sgA".equals(user) ? "agree" : secondAction);
			cmd.setTaskId(task.getId());
			actionService.finishTask(cmd);
		}
		// A null batch reads the records of S over all batches of this instance.
		List<BpmTaskSignPo> votes = signRepository.getVoteByInstNode(inst.getId(), "S", null);
		assertEquals(2, votes.size());
		for (BpmTaskSignPo vote : votes) {
			assertEquals(signResult, vote.getSignResult());
		}
		// After both signers act exactly one task should remain, at the node the gateway chose.
		tasks = taskRepository.findByInstId(inst.getId());
		assertEquals(1, tasks.size());
		return tasks.get(0).getNodeId();
	}
}
