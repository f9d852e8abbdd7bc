/*
 * Starts the Spring context from bpmn-context.xml and checks that the workflow engine, the
 * database schema and MyBatis all come up.
 */
package com.lc.ibps.bpmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.activiti.engine.ProcessEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class ContextStartTest {

	@Resource
	private ProcessEngine processEngine;
	@Resource
	private SqlSessionTemplate sqlSessionTemplate;
	@Resource
	private DataSource dataSource;

	@Test
	public void engineSchemaAndMyBatisComeUp() {
		assertNotNull(processEngine.getRepositoryService());
		// Counts three named tables in INFORMATION_SCHEMA: one engine table, one definition table
		// and one user table. A result of 3 means all of them exist. The names are matched in
		// upper case, as the database reports them.
		assertEquals(Long.valueOf(3), new JdbcTemplate(dataSource).queryForObject(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME IN ('ACT_RE_PROCDEF', 'BPM_DEFINE', 'PARTY_USER')", Long.class));
		// Checks that underscore-to-camel-case mapping is on, so that mappers can map columns like
		// PROC_DEF_ID_ to camel-case properties.
		assertTrue(sqlSessionTemplate.getConfiguration().isMapUnderscoreToCamelCase());
	}
}
