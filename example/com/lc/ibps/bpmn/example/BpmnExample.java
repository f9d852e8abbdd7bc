package com.lc.ibps.bpmn.example;

import java.util.List;

import javax.sql.DataSource;

import org.activiti.engine.ProcessEngine;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The calling platform's part: loads the module's context and uses its beans.
 */
public class BpmnExample {

	public static void main(String[] args) {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/bpmn-context.xml")) {
			ProcessEngine engine = context.getBean(ProcessEngine.class);
			System.out.println("engine: " + engine.getName() + " " + ProcessEngine.VERSION);
			List<String> tables = new JdbcTemplate(context.getBean(DataSource.class)).queryForList(
					"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME LIKE 'BPM\\_%' ORDER BY TABLE_NAME",
					String.class);
			System.out.println("module tables: " + tables);
		}
	}
}
