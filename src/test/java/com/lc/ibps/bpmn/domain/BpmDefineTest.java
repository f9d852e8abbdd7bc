/*
 * Integration tests, run in the Spring context from bpmn-context.xml, that deploy process
 * definitions built from a classpath BPMN template and then check copying, importing from an
 * exported folder, removal while an instance runs, and the ordering of a user's favorites. Each
 * test that needs a definition calls the deploy helper with its own key, so its rows and engine
 * deployments stay apart from the other tests' in the shared database. Results are read back
 * through the module repositories, through the Activiti RepositoryService and RuntimeService, or,
 * for favorites, with plain JDBC.
 */
package com.lc.ibps.bpmn.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.util.StreamUtils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.core.engine.def.DefaultBpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class BpmDefineTest {

	/**
	 * Gives each test a fresh directory that is deleted afterwards; the import test writes its
	 * export file there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Resource
	private DefaultBpmDefineService bpmDefineService;
	@Resource
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	@Resource
	private RepositoryService repositoryService;
	@Resource
	private RuntimeService runtimeService;
	@Resource
	private BpmProcInstService bpmProcInstService;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private DataSource dataSource;

	/**
	 * Loads bpmn/define.bpmn, replaces each DEFKEY placeholder with the key so the process id in
	 * the XML matches defKey, deploys it, fails the test unless deploy returns true, and reloads
	 * the stored record by the defId that deploy set on po.
	 */
	private BpmDefinePo deploy(String key) throws IOException {
		BpmDefinePo po = new BpmDefinePo();
		po.setName("定义" + key);
		po.setDefKey(key);
		po.setDefXml(StreamUtils.copyToString(new ClassPathResource("bpmn/define.bpmn").getInputStream(), StandardCharsets.UTF_8)
				.replace("DEFKEY", key));
		assertTrue(bpmDefineService.deploy(po));
		// Returns the stored record, so fields filled in during deploy, such as the BPMN
		// deployment id used by the removal test, are available to the caller.
		return bpmDefineRepository.getByDefId(po.getDefId(), true);
	}

	@Test
	public void copyGetsTheNewKey() throws IOException {
		BpmDefinePo old = deploy("defc");
		// Copies under the new key defc2; the asserts expect the copy to start at version 1, with
		// the new key in its XML and in its engine process definition, while the source keeps
		// defc.
		bpmDefineRepository.newInstance().copy(old.getDefId(), "defc2", "defuser", null, null);
		BpmDefinePo copy = bpmDefineRepository.getByDefKey("defc2", true);
		assertEquals(Integer.valueOf(1), copy.getVersion());
		assertTrue(copy.getDefXml().contains("id=\"defc2\""));
		assertEquals("defc2", repositoryService.getProcessDefinition(copy.getBpmnDefId()).getKey());
		assertEquals("defc", bpmDefineRepository.get(old.getDefId()).getDefKey());
	}

	@Test
	public void importOfAnExportedFolderAddsTheMainVersionWithItsReminders() throws IOException {
		BpmDefinePo old = deploy("defi");
		// Creates export/sub and writes the file into sub, but importBpm is given export, so the
		// test expects the import to find files one folder down.
		File dir = folder.newFolder("export", "sub");
		// Hand-built export record: the deployed BPMN and definition XML wrapped in CDATA, the new
		// name 导入 and one reminder on node Task1.
		String file = "<bpmDefine><defKey>defi</defKey><name>导入</name><status>deploy</status><testStatus>test</testStatus>"
				+ "<bpmnXml><![CDATA[" + old.getBpmnXml() + "]]></bpmnXml><defXml><![CDATA[" + old.getDefXml() + "]]></defXml>"
				+ "<reminders><reminder><nodeId>Task1</nodeId></reminder></reminders></bpmDefine>";
		Files.write(new File(dir, "defi.xml").toPath(), file.getBytes(StandardCharsets.UTF_8));
		bpmDefineService.importBpm(dir.getParent(), "defuser");

		// defi already exists at version 1, so the import is expected to add version 2 and make it
		// the main version that the key lookup returns, carrying the imported name and reminder.
		BpmDefinePo main = (BpmDefinePo) bpmDefineService.getBpmDefinitionByDefKey("defi");
		assertEquals("导入", main.getName());
		assertEquals(Integer.valueOf(2), main.getVersion());
		assertEquals("defi", repositoryService.getProcessDefinition(main.getBpmnDefId()).getKey());
		assertEquals("Task1", bpmTaskReminderRepository.findByDefId(main.getDefId()).get(0).getNodeId());
	}

	@Test
	public void removeTakesTheRunningInstancesAndTheEngineRows() throws IOException {
		BpmDefinePo po = deploy("defx");
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey("defx");
		cmd.setCurUser("defuser");
		IBpmProcInst inst = bpmProcInstService.startProcInst(cmd);
		// Removes the definition while the started instance is still running; the asserts expect
		// the module rows for definition and instance gone, and in the engine no process instance,
		// no process definition for the key and no deployment left.
		bpmDefineRepository.newInstance().removeByDefIds(po.getDefId());
		assertEquals(null, bpmDefineRepository.get(po.getDefId()));
		assertEquals(null, bpmInstRepository.get(inst.getId()));
		assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).count());
		assertEquals(0, repositoryService.createProcessDefinitionQuery().processDefinitionKey("defx").count());
		assertEquals(0, repositoryService.createDeploymentQuery().deploymentId(po.getBpmnDeployId()).count());
	}

	/**
	 * Reads the favorite definition ids of user deffav in SN_ order, which is the order the sort
	 * calls change.
	 */
	private List<String> favorites() {
		return new JdbcTemplate(dataSource).queryForList("SELECT DEF_ID_ FROM BPM_FAVORITES WHERE CREATE_BY_ = 'deffav' ORDER BY SN_", String.class);
	}

	@Test
	public void favoritesAreSorted() {
		BpmDefine domain = bpmDefineRepository.newInstance();
		// Worked trace: saving f1, f2, f3 gives f1,f2,f3; first on f3 gives f3,f1,f2; down moves
		// f3 one place to f1,f3,f2; last on f1 gives f3,f2,f1.
		domain.saveFavorites("deffav", new String[] { "f1", "f2", "f3" });
		domain.sortFavorites("deffav", "first", new String[] { "f3" });
		assertEquals(Arrays.asList("f3", "f1", "f2"), favorites());
		domain.sortFavorites("deffav", "down", new String[] { "f3" });
		assertEquals(Arrays.asList("f1", "f3", "f2"), favorites());
		domain.sortFavorites("deffav", "last", new String[] { "f1" });
		assertEquals(Arrays.asList("f3", "f2", "f1"), favorites());
		try {
			// f2 is already a favorite, so saving it again must throw BaseException and leave the
			// order unchanged.
			domain.saveFavorites("deffav", new String[] { "f2" });
			fail();
		} catch (BaseException e) {
			assertEquals(Arrays.asList("f3", "f2", "f1"), favorites());
		}
	}
}
