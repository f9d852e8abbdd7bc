/*
 * Upserts role xr with members x1 and x2, then expects extractBpmIdentity to expand the role into
 * those two users, x1 first, as employee identities carrying each user's full name.
 */
package com.lc.ibps.bpmn.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmIdentityExtractTest {

	@Resource
	private BpmIdentityExtractService bpmIdentityExtractService;
	@Resource
	private DataSource dataSource;

	@Test
	public void roleIsExtractedIntoItsMembers() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// MERGE with KEY inserts or updates, so reruns against the same database don't fail on
		// existing rows.
		jdbc.update("MERGE INTO PARTY_USER (ID, ACCOUNT, FULLNAME) KEY (ID) VALUES ('x1','xann','XAnn')");
		jdbc.update("MERGE INTO PARTY_USER (ID, ACCOUNT, FULLNAME) KEY (ID) VALUES ('x2','xbob','XBob')");
		jdbc.update("MERGE INTO PARTY_ENTITY (ID, PARTY_TYPE, NAME, ALIAS) KEY (ID) VALUES ('xr','role','Approvers','xapprover')");
		jdbc.update("MERGE INTO PARTY_REL (ENTITY_ID, USER_ID) KEY (ENTITY_ID, USER_ID) VALUES ('xr','x1')");
		jdbc.update("MERGE INTO PARTY_REL (ENTITY_ID, USER_ID) KEY (ENTITY_ID, USER_ID) VALUES ('xr','x2')");

		// The type is passed as the plain string "role", with no group id or other extra fields.
		BpmIdentity role = new DefaultBpmIdentity("xr", "Approvers", "role", null, null, null);
		List<BpmIdentity> users = bpmIdentityExtractService.extractBpmIdentity(Arrays.asList(role));

		assertEquals(2, users.size());
		assertEquals("x1", users.get(0).getId());
		// The name comes from FULLNAME, XBob, not from the account xbob, and the type becomes
		// TYPE_EMPLOYEE.
		assertEquals("XBob", users.get(1).getName());
		assertEquals(BpmIdentity.TYPE_EMPLOYEE, users.get(1).getType());
	}
}
