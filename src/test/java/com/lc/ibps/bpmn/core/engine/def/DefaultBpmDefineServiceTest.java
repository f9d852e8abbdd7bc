/*
 * Runs the definition service against the real engine and database. It covers versioned deploys,
 * drafts, in-place updates, suspend and recover, clean-up of test instances, the node XML
 * handlers, business-object info and queries. Every definition comes from one classpath BPMN
 * template with the key and task name filled in. The tests rely on that template having nodes
 * Start1, Task1, Script1, Service1 and End1. Each test uses its own key, so the shared context
 * holds no conflicting definitions.
 */
package com.lc.ibps.bpmn.core.engine.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.dom4j.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.util.StreamUtils;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.cmd.IbpsProcInstCmd;
import com.lc.ibps.bpmn.core.engine.def.handler.BoBpmnNodeXmlHandler;
import com.lc.ibps.bpmn.core.engine.def.handler.ScriptTaskBpmnNodeXmlHandler;
import com.lc.ibps.bpmn.core.engine.def.handler.ServiceTaskBpmnNodeXmlHandler;
import com.lc.ibps.bpmn.helper.JacksonBpmDefineDataBuilder;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/bpmn-context.xml")
public class DefaultBpmDefineServiceTest {

	@Resource
	private DefaultBpmDefineService bpmDefineService;
	@Resource
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	private IBpmDefineReader bpmDefineReader;
	@Resource
	private RepositoryService repositoryService;
	@Resource
	private RuntimeService runtimeService;
	@Resource
	private BpmProcInstService bpmProcInstService;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	private DataSource dataSource;
	@Resource
	private BoBpmnNodeXmlHandler boBpmnNodeXmlHandler;
	@Resource
	private ScriptTaskBpmnNodeXmlHandler scriptTaskBpmnNodeXmlHandler;
	@Resource
	private ServiceTaskBpmnNodeXmlHandler serviceTaskBpmnNodeXmlHandler;

	/**
	 * Fills both placeholders: the key becomes the process key, and the name becomes Task1's name.
	 * Tests read that name back to tell versions apart.
	 */
	private static String xml(String key, String taskName) throws IOException {
		String text = StreamUtils.copyToString(new ClassPathResource("bpmn/define.bpmn").getInputStream(), StandardCharsets.UTF_8);
		return text.replace("DEFKEY", key).replace("TASKNAME", taskName);
	}

	/**
	 * Builds the definition but does not save it, so tests that expect a refusal can start from
	 * it.
	 */
	private static BpmDefinePo define(String key) throws IOException {
		BpmDefinePo po = new BpmDefinePo();
		po.setName("定义" + key);
		po.setDefKey(key);
		po.setDefXml(xml(key, "审批"));
		return po;
	}

	private BpmDefinePo deploy(String key) throws IOException {
		BpmDefinePo po = define(key);
		assertTrue(bpmDefineService.deploy(po));
		return po;
	}

	/**
	 * Reads the model back from the engine, not from the definition table. This shows whether a
	 * change actually reached the engine.
	 */
	private String engineXml(String bpmnDefId) throws IOException {
		return StreamUtils.copyToString(repositoryService.getProcessModel(bpmnDefId), StandardCharsets.UTF_8);
	}

	/**
	 * The number of engine process definitions for the key equals the number of versions deployed
	 * there.
	 */
	private long engineVersions(String key) {
		return repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).count();
	}

	@Test
	public void secondDeployMakesVersion2AndKeepsVersion1() throws IOException {
		// The first deploy makes version 1 with Task1 named "审批". Reloading it and deploying again
		// with Task1 renamed "复审" must give a new main version 2.
		BpmDefinePo v1 = deploy("defv");
		BpmDefinePo again = (BpmDefinePo) bpmDefineService.getBpmDefinitionByDefKey("defv", true);
		again.setDefXml(xml("defv", "复审"));
		assertTrue(bpmDefineService.deploy(again));

		BpmDefinePo main = (BpmDefinePo) bpmDefineService.getBpmDefinitionByDefKey("defv");
		assertEquals(Integer.valueOf(2), main.getVersion());
		// The old row stays with version 1 and is no longer main ("N"). The engine keeps both
		// versions, and each version answers node lookups with its own task name.
		BpmDefinePo old = bpmDefineRepository.get(v1.getDefId());
		assertEquals(Integer.valueOf(1), old.getVersion());
		assertEquals("N", old.getIsMain());
		assertEquals(2, engineVersions("defv"));
		assertEquals("复审", bpmDefineService.getBpmNodeDef(main.getBpmnDefId(), "Task1").getName());
		assertEquals("审批", bpmDefineService.getBpmNodeDefByDefIdNodeId(old.getDefId(), "Task1").getName());
	}

	@Test
	public void draftIsDeployedAndItsUpdateReachesTheEngine() throws IOException {
		// A saved draft has status draft and nothing in the engine: zero versions.
		BpmDefinePo draft = define("defd");
		assertTrue(bpmDefineService.saveDraft(draft));
		assertEquals("draft", bpmDefineRepository.get(draft.getDefId()).getStatus());
		assertEquals(0, engineVersions("defd"));

		// Deploying the draft reloaded from the repository turns it into version 1 with status
		// deploy. The engine definition ID then maps back to the same defId.
		assertTrue(bpmDefineService.deploy(bpmDefineRepository.getByDefId(draft.getDefId(), true)));
		BpmDefinePo deployed = bpmDefineRepository.getByDefId(draft.getDefId(), true);
		assertEquals("deploy", deployed.getStatus());
		assertEquals(Integer.valueOf(1), deployed.getVersion());
		assertEquals(draft.getDefId(), bpmDefineService.getDefIdByBpmnDefId(deployed.getBpmnDefId()));

		// 流程级、实例级表单权限与关联节点已删除的提醒在更新后保留
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// One flow-level and one instance-level form-rights row are inserted, plus a reminder on
		// Task1 whose related node "Gone" is not in the XML. The update must keep all three rows.
		jdbc.update("INSERT INTO BPM_FORM_RIGHTS (ID_, PROC_DEF_ID_, RIGHTS_TYPE_) VALUES ('defflow', ?, 'flow'), ('definst', ?, 'inst')",
				draft.getDefId(), draft.getDefId());
		jdbc.update("INSERT INTO BPM_TASK_REMINDER (ID_, PROC_DEF_ID_, NODE_ID_, REL_NODE_ID_) VALUES ('defrem', ?, 'Task1', 'Gone')", draft.getDefId());
		// An update rewrites the engine model in place: the new task name shows in the engine XML
		// and in node lookups, while the engine still holds one version.
		deployed.setDefXml(xml("defd", "修改后"));
		assertTrue(bpmDefineService.updateBpmDefinition(deployed));
		assertTrue(engineXml(deployed.getBpmnDefId()).contains("修改后"));
		assertEquals(1, engineVersions("defd"));
		assertEquals("修改后", bpmDefineService.getBpmNodeDefByDefIdNodeId(draft.getDefId(), "Task1").getName());
		assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT COUNT(*) FROM BPM_FORM_RIGHTS WHERE PROC_DEF_ID_ = ?", Integer.class, draft.getDefId()));
		// The reminder survives the update, and its related node now reads Task1, the node it sits
		// on.
		assertEquals("Task1", jdbc.queryForObject("SELECT REL_NODE_ID_ FROM BPM_TASK_REMINDER WHERE ID_ = 'defrem'", String.class));
	}

	@Test
	public void suspendedDefinitionStartsNothingUntilRecovered() throws IOException {
		// One instance is started before suspending, so the test can check that suspension reaches
		// running instances as well as the definition.
		BpmDefinePo po = deploy("defs");
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey("defs");
		cmd.setCurUser("defuser");
		IBpmProcInst inst = bpmProcInstService.startProcInst(cmd);

		bpmDefineService.suspendProcDefById(po.getDefId(), true, null);
		assertTrue(bpmDefineService.isSuspendByInstById(po.getDefId()));
		// Suspension shows in both places: the instance row reads suspend, and the engine instance
		// reports suspended.
		assertEquals("suspend", bpmInstRepository.get(inst.getId()).getStatus());
		assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());
		// Starting directly through the engine must fail with an ActivitiException whose message
		// mentions suspended. If the start succeeds, fail() ends the test.
		try {
			runtimeService.startProcessInstanceById(po.getBpmnDefId());
			fail();
		} catch (ActivitiException e) {
			assertTrue(e.getMessage().contains("suspended"));
		}

		// Recovering reverses every check: the definition is no longer suspended, the old instance
		// runs again in both stores, and a new start is accepted as running.
		assertTrue(bpmDefineService.recoverProcDefById(po.getDefId(), true, null));
		assertFalse(bpmDefineService.isSuspendByInstById(po.getDefId()));
		assertEquals("running", bpmInstRepository.get(inst.getId()).getStatus());
		assertFalse(runtimeService.createProcessInstanceQuery().processInstanceId(inst.getBpmnInstId()).singleResult().isSuspended());
		assertEquals("running", bpmProcInstService.startProcInst(cmd).getStatus());
		// The batch variants run with false as the second argument. Only the batch recover's
		// result is asserted.
		bpmDefineService.batchSuspendProcDefById(po.getDefId(), false, null);
		assertTrue(bpmDefineService.batchRecoverProcDefById(po.getDefId(), false, null));
	}

	@Test
	public void cleanDataRemovesTheTestInstancesWithTheirSubInstances() throws IOException {
		// A parent test instance and a sub-instance linked to it by parent ID are written.
		// Cleaning the definition must remove both history rows, the sub-instance included.
		BpmDefinePo po = deploy("defclean");
		BpmInstHisPo parent = endedTestInstance("defclean", null);
		BpmInstHisPo sub = endedTestInstance("defclean", parent.getId());
		bpmDefineService.cleanData(po.getDefId());
		assertNull(bpmInstHisRepository.get(parent.getId()));
		assertNull(bpmInstHisRepository.get(sub.getId()));
	}

	/**
	 * Writes a history row that is ended and marked not formal ("N"), with a fresh engine instance
	 * ID, so that it counts as test data for cleanData.
	 */
	private BpmInstHisPo endedTestInstance(String defKey, String parentInstId) {
		BpmInstHisPo his = new BpmInstHisPo();
		his.setProcDefKey(defKey);
		his.setParentInstId(parentInstId);
		his.setIsFormmal("N");
		his.setStatus("end");
		his.setBpmnInstId(UniqueIdUtil.getId());
		bpmInstHisRepository.newInstance(his).create();
		return his;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void designerDataListsNodesAndHandlersWriteUnderTheNode() throws IOException {
		// The designer data must list at least the four template nodes by ID. containsAll allows
		// extra nodes.
		String defId = deploy("defh").getDefId();
		IBpmProcDefine<IBpmProcExtendDefine> procDef = bpmDefineReader.getBpmProcDefine(defId);
		List<String> nodeIds = new ArrayList<String>();
		for (Map<String, Object> node : (List<Map<String, Object>>) JacksonBpmDefineDataBuilder.buildMap(defId, procDef).get("nodes")) {
			nodeIds.add((String) node.get("id"));
		}
		assertTrue(nodeIds.containsAll(java.util.Arrays.asList("Start1", "Task1", "Script1", "End1")));

		// The business-object handler must write a boDefine element, carrying the key, under
		// Task1's extensionElements in the stored BPMN XML.
		ProcBoDefine bo = new ProcBoDefine();
		bo.setKey("defbo");
		bo.setName("业务");
		bo.setVersion(1);
		boBpmnNodeXmlHandler.saveBpmnNodeXml(defId, "Task1", bo);
		// The script handler's change must reach the engine's model, not only the stored
		// definition.
		scriptTaskBpmnNodeXmlHandler.saveBpmnNodeXml(defId, "Script1", "{\"script\":\"defscript()\"}");
		BpmDefinePo stored = bpmDefineRepository.getByDefId(defId, true);
		Element task = BpmDefineXmlUtil.elementByID(Dom4jUtil.loadXml(stored.getBpmnXml()).getRootElement(), "userTask", "Task1");
		assertEquals("defbo", task.element("extensionElements").element("boDefine").attributeValue("key"));
		assertTrue(engineXml(stored.getBpmnDefId()).contains("defscript()"));
	}

	@Test
	public void serviceTaskSettingsStandUnderTheNodeAndTheDefinitionStillStarts() throws IOException {
		BpmDefinePo po = deploy("t12s");
		// The service-task settings are stored as JSON text under
		// extensionElements/plugins/service on Service1. Parsing it back must give the same url
		// and the name of the first parameter.
		serviceTaskBpmnNodeXmlHandler.saveBpmnNodeXml(po.getDefId(), "Service1",
				"{\"pluginType\":\"userAssign\",\"url\":\"http://localhost/t12\",\"params\":[{\"name\":\"days\"}]}");
		String bpmnXml = bpmDefineRepository.getByDefId(po.getDefId(), true).getBpmnXml();
		Element service = BpmDefineXmlUtil.elementByID(Dom4jUtil.loadXml(bpmnXml).getRootElement(), "serviceTask", "Service1");
		Map<String, Object> settings = JacksonUtil.toMap(service.element("extensionElements").element("plugins").element("service").getText());
		assertEquals("http://localhost/t12", settings.get("url"));
		assertEquals("days", ((Map<?, ?>) ((List<?>) settings.get("params")).get(0)).get("name"));

		// Starting the definition after the handler has written the settings must still give a
		// running instance, with the engine variable served set to true.
		IbpsProcInstCmd cmd = new IbpsProcInstCmd();
		cmd.setFlowKey("t12s");
		cmd.setCurUser("defuser");
		IBpmProcInst inst = bpmProcInstService.startProcInst(cmd);
		assertEquals("running", inst.getStatus());
		assertEquals(Boolean.TRUE, runtimeService.getVariable(inst.getBpmnInstId(), "served"));
	}

	@Test
	public void definitionWithoutNameOrKeyOrWithATakenKeyIsRefused() throws IOException {
		// A missing name and an empty key are each refused, leaving no main definition and no
		// engine version for the key.
		BpmDefinePo noName = define("defr");
		noName.setName(null);
		assertFalse(bpmDefineService.deploy(noName));
		BpmDefinePo noKey = define("defr");
		noKey.setDefKey("");
		assertFalse(bpmDefineService.deploy(noKey));
		assertNull(bpmDefineService.getBpmDefinitionByDefKey("defr"));
		assertEquals(0, engineVersions("defr"));

		// After one good deploy of the key, deploying a new definition with the same key is
		// refused.
		deploy("defr");
		assertFalse(bpmDefineService.deploy(define("defr")));
	}

	@Test
	public void updateBoInfoFillsTheBoThatFindByBoCodesAndQueryRead() throws IOException {
		BpmDefinePo po = define("defb");
		// A boDefine extension with key defbo2 and version 2 is inserted before the startEvent, so
		// that updateBoInfo has business-object info to copy into the definition row.
		po.setDefXml(po.getDefXml().replace("<startEvent", "<extensionElements><bpm:boDefine key=\"defbo2\" version=\"2\"/></extensionElements><startEvent"));
		assertTrue(bpmDefineService.deploy(po));
		bpmDefineService.updateBoInfo();
		assertEquals(Integer.valueOf(2), bpmDefineRepository.get(po.getDefId()).getBoVersion());
		// findByBoCodes must find the definition by that BO key. A query filtered on DEF_KEY_ must
		// return exactly this one definition, with its key intact.
		assertEquals(po.getDefId(), bpmDefineService.findByBoCodes("defbo2").get(0).getDefId());
		QueryFilter filter = new DefaultQueryFilter();
		filter.addFilterWithRealValue("DEF_KEY_", "defb", "defb", QueryOP.EQUAL);
		List<BpmDefinePo> found = JacksonUtil.getDTOList(bpmDefineService.query(filter, "defuser", true), BpmDefinePo.class);
		assertEquals(1, found.size());
		assertEquals(po.getDefId(), found.get(0).getDefId());
		assertEquals("defb", found.get(0).getDefKey());
	}
}
