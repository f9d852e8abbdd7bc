/*
 * Inserts four agents of delegator d1 with JDBC, then expects findAgents to return all four for
 * flow trip and validateAgent to keep only those that are in force now and, for condition agents,
 * whose condition holds for the given variables.
 */
package com.lc.ibps.bpmn.helper;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.bpmn.persistence.entity.BpmAgentPo;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmAgentValidatorTest {

	@Resource
	private DataSource dataSource;

	@Test
	public void agentsOutOfDateRangeOrFailingTheirConditionAreDropped() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Effective and expiry times are day offsets from now, taken from the last two parameters.
		String insert = "INSERT INTO BPM_AGENT (ID_, DELEGATOR_ID_, AGENTER_ID_, AGENT_TYPE_, PROC_DEF_KEY_, EFFECTIVE_TIME_, EXPIRY_TIME_) VALUES (?,'d1',?,?,?,DATEADD('DAY',?,CURRENT_TIMESTAMP),DATEADD('DAY',?,CURRENT_TIMESTAMP))";
		// a1 covers all flows from yesterday to tomorrow; a2 expired two days ago; a3 and a4 are
		// condition agents in force now, and only a3 gets a condition row, days > 3.
		jdbc.update(insert, "a1", "g1", "all", null, -1, 1);
		jdbc.update(insert, "a2", "g2", "part", "trip", -10, -2);
		jdbc.update(insert, "a3", "g3", "condition", "trip", -1, 1);
		jdbc.update(insert, "a4", "g4", "condition", "trip", -1, 1);
		jdbc.update("INSERT INTO BPM_AGENT_CONDITION (ID_, MAIN_ID_, CONDITION_) VALUES ('c3','a3','{\"key\":\"days\",\"op\":\">\",\"value\":\"3\"}')");

		List<BpmAgentPo> agents = BpmAgentValidator.findAgents("trip", Collections.singletonList(Collections.singletonMap("id", "d1")));
		// The expired a2 is still among the four, so dropping by date is left to validateAgent.
		assertEquals(4, agents.size());

		Map<String, Object> vars = Collections.<String, Object>singletonMap("days", 5);
		// days is 5, which meets a3's days > 3; a2 is dropped as expired and a4, which has no
		// condition row, is dropped too, leaving g1 then g3.
		List<BpmAgentPo> valid = BpmAgentValidator.validateAgent(agents, vars);
		assertEquals(2, valid.size());
		assertEquals("g1", valid.get(0).getAgenterId());
		assertEquals("g3", valid.get(1).getAgenterId());
	}
}
