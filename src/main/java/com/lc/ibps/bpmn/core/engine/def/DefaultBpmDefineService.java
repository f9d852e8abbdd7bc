/*
 * Implements the process definition service on top of a definition repository, a definition reader
 * and domain objects that the repository creates. Reads go straight to the repository or the
 * reader. Writes such as deploy, draft, update, type change, import and BO sync build a BpmDefine
 * domain object with newInstance and call one of its operations. Suspend and recover first change
 * the engine-side definition through natProDefineService, then store a local status, and can then
 * cascade to each instance found by definition id. Every repository access goes through
 * getBpmDefineRepository, and the class-level @Transactional applies a transaction to the public
 * methods.
 */
package com.lc.ibps.bpmn.core.engine.def;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.exception.ProcessDefException;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.api.service.BpmProcInstService;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.domain.BpmInst;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程定义服务
 */
@Transactional
public class DefaultBpmDefineService implements BpmDefineService {

	@Resource
	private IBpmDefineReader bpmDefineReader;// 流程定义读取器
	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	private BpmInstRepository bpmInstRepository;
	@Resource
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
	private NatProDefineService natProDefineService;
	@Resource
	@Lazy
	private BpmProcInstService bpmProcInstService;

	/**
	 * Returns the injected repository. If that field is empty, it looks the bean up from the
	 * application context once and caches it in the field, so later calls reuse it.
	 */
	private BpmDefineRepository getBpmDefineRepository() {
		if (BeanUtils.isEmpty(bpmDefineRepository)) {
			bpmDefineRepository = AppUtil.getBean(BpmDefineRepository.class);
		}
		return bpmDefineRepository;
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefId(String defId) {
		return getBpmDefineRepository().get(defId);
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefKey(String defKey) {
		// Same lookup as the two-argument overload with needData set to false.
		return getBpmDefineRepository().getByDefKey(defKey, false);
	}

	@Override
	public IBpmDefine getBpmDefinitionByDefKey(String defKey, boolean needData) {
		return getBpmDefineRepository().getByDefKey(defKey, needData);
	}

	public boolean deploy(IBpmDefine bpmDefinition) {
		// The argument must actually be a BpmDefinePo, or the cast throws. The domain object wraps
		// this data and deploys it, whereas saveDraft and update pass the data to an operation on
		// an empty instance.
		BpmDefine bpmDefineDomain = getBpmDefineRepository().newInstance((BpmDefinePo) bpmDefinition);
		return bpmDefineDomain.deploy();
	}

	public boolean saveDraft(IBpmDefine bpmDefinition) {
		BpmDefine bpmDefineDomain = getBpmDefineRepository().newInstance();
		return bpmDefineDomain.saveDraft(bpmDefinition);
	}

	public IBpmNodeDefine getBpmNodeDef(String bpmnDefId, String nodeId) {
		// Callers pass the engine's BPMN definition id, which is mapped to the local definition id
		// before the node is read.
		String defId = getBpmDefineRepository().getDefIdByBpmnDefId(bpmnDefId);
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		return bpmDefineReader.getNode(defId, nodeId);
	}

	public IBpmNodeDefine getBpmNodeDefByDefIdNodeId(String procDefId, String nodeId) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		return bpmDefineReader.getNode(procDefId, nodeId);
	}

	public IBpmNodeDefine getStartBpmNodeDef(String defId) {
		List<IBpmNodeDefine> bpmNodeDefs = getAllBpmNodeDefs(defId);
		return bpmNodeDefs.size() > 0 ? bpmNodeDefs.get(0) : null;
	}

	public List<IBpmNodeDefine> getEndNode(String defId) {
		List<IBpmNodeDefine> endNodeDefs = new ArrayList<IBpmNodeDefine>();
		List<IBpmNodeDefine> bpmNodeDefs = getAllBpmNodeDefs(defId);
		for (IBpmNodeDefine bpmNodeDef : bpmNodeDefs) {
			// An end node is any node whose outgoing list is empty.
			if (bpmNodeDef.getOutgoingNodeList().size() == 0) {
				endNodeDefs.add(bpmNodeDef);
			}
		}
		return endNodeDefs;
	}

	public List<IBpmNodeDefine> getAllBpmNodeDefs(String defId) {
		return null;
	}

	public IBpmProcDefine<IBpmProcExtendDefine> getBpmProcessDef(String bpmnDefId) {
		return null;
	}

	public boolean hasExternalSubprocess(String defId) {
		return false;
	}

	public boolean removeBpmDefinition(String defId) {
		return false;
	}

	public boolean disabledBpmDefinition(String defId) {
		return false;
	}

	public boolean disabledBpmDefinitionInst(String defId) {
		return false;
	}

	public boolean enabledBpmDefinition(String defId) {
		return false;
	}

	public boolean updateBpmDefinition(IBpmDefine bpmDefinition) {
		BpmDefine bpmDefineDomain = getBpmDefineRepository().newInstance();
		return bpmDefineDomain.update(bpmDefinition);
	}

	public boolean updateTreeType(String defId, String typeId) {
		List<String> defIds = new ArrayList<String>();
		// A one-element list is built because updateDefineType works on a list of ids.
		defIds.add(defId);
		BpmDefine bpmDefineDomain = getBpmDefineRepository().newInstance();
		bpmDefineDomain.updateDefineType(typeId, defIds);
		// Returns true whenever no exception is thrown, so the result carries no failure
		// information.
		return true;
	}

	public List<IBpmDefine> getAllVersions(String defId) {
		return null;
	}

	public List<IBpmDefine> getAllHistoryVersions(String defId) {
		return null;
	}

	public List<IBpmDefine> getAll(QueryFilter queryFilter) {
		return null;
	}

	public List<IBpmDefine> getProcessDefinitionByUserId(String userId) {
		return null;
	}

	public List<IBpmDefine> getProcessDefinitionByUserId(String userId, QueryFilter queryFilter) {
		return null;
	}

	public String getDesignFile(String defId) {
		return null;
	}

	public String getBpmnFile(String defId) {
		return null;
	}

	public List<IBpmDefine> getByType(String typeId) {
		return null;
	}

	public List<IBpmDefine> getByType(String typeId, Page page) {
		return null;
	}

	public List<IBpmDefine> getByType(String typeId, QueryFilter filter) {
		return null;
	}

	public boolean isDefCodeExist(String defCode) {
		return false;
	}

	public String getDefIdByBpmnDefId(String bpmnDefId) {
		return getBpmDefineRepository().getDefIdByBpmnDefId(bpmnDefId);
	}

	public String getBpmnXmlByBpmnDefId(String bpmnDefId) {
		return null;
	}

	public String getBpmnXmlByDeployId(String deployId) {
		return null;
	}

	public List<IBpmVariableDefine> getVariableDefs(String defId) {
		// Passing a null node id makes the overload skip the node-level lookup and return the
		// process-wide variables.
		return getVariableDefs(defId, null);
	}

	public List<IBpmVariableDefine> getVariableDefs(String defId, String nodeId) {
		List<IBpmVariableDefine> varList = null;
		// An empty defId returns null rather than an empty list.
		if (StringUtil.isEmpty(defId)) {
			return varList;
		}
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
		// Node-level variables take priority. If nodeId is empty, or the node yields a null or
		// empty list, the process-wide list is used instead. For example, node "n1" with no
		// variables of its own gets the global list.
		if (StringUtil.isNotEmpty(nodeId)) {
			varList = bpmProcessDef.getBpmProcExtendDefine().getVarList(nodeId);
		}
		if (BeanUtils.isEmpty(varList)) {
			varList = bpmProcessDef.getBpmProcExtendDefine().getVarList();
		}
		return varList;
	}

	public void switchMainVersion(String defId) {
	}

	public void cleanData(String defId) {
		BpmDefinePo bpmDefine = getBpmDefineRepository().get(defId);
		// Data may be cleared only when the test status is exactly "test". Any other value,
		// including null, throws ProcessDefException.
		if (!"test".equals(bpmDefine.getTestStatus())) {
			throw new ProcessDefException("非测试状态的流程不能清除数据");
		}
		BpmInst bpmInstDomain = bpmInstRepository.newInstance();
		// Test instances are removed by the definition key rather than by this definition's id.
		bpmInstDomain.removeTestInstByDefKey(bpmDefine.getDefKey());
	}

	@Override
	public IBpmDefine getByBpmnDefId(String bpmnDefId) {
		return getBpmDefineRepository().getByBpmnDefId(bpmnDefId);
	}

	public ProcBoDefine getProcBoDefineByDefId(String defId) {
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		// The BO definition comes from the parsed process definition's extension part, not from
		// the boCode column stored on the record.
		IBpmProcDefine<BpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
		return bpmProcessDef.getBpmProcExtendDefine().getBoDefine();
	}

	public void importBpm(String unZipFilePath, String curUserId) {
		BpmDefine bpmDefineDomain = getBpmDefineRepository().newInstance();
		bpmDefineDomain.importBpm(unZipFilePath, curUserId);
	}

	public boolean suspendProcDefById(String processDefinitionId, boolean suspendProcessInstances,
			Date suspensionDate) {
		// processDefinitionId is the local definition id. The engine call below receives the
		// record's BPMN definition id instead.
		BpmDefinePo define = getBpmDefineRepository().get(processDefinitionId);
		if (BeanUtils.isEmpty(define)) {
			throw new RuntimeException("流程定义不存在！");
		}
		// The engine is suspended before the local status changes, so an exception here leaves the
		// stored status untouched.
		natProDefineService.suspendProcessDefinitionById(define.getBpmnDefId(), suspendProcessInstances,
				suspensionDate);
		BpmDefine bpmDefine = getBpmDefineRepository().newInstance(define);
		// The status is set on the same record the domain object was created from, and update()
		// then writes it.
		define.setStatus("suspend");
		bpmDefine.update();
		// When cascading, each instance of this definition is suspended through the instance
		// service, with a fixed reason text marking it as a cascaded action.
		if (suspendProcessInstances) {
			List<BpmInstPo> instList = bpmInstRepository.findByDefId(processDefinitionId);
			if (BeanUtils.isNotEmpty(instList)) {
				for (BpmInstPo inst : instList) {
					bpmProcInstService.suspendProcInst(inst.getBpmnInstId(), suspendProcessInstances, "级联操作");
				}
			}
		}
		return true;
	}

	public boolean batchSuspendProcDefById(String processDefinitionIds, boolean suspendProcessInstances,
			Date suspensionDate) {
		// StringUtils.split drops empty tokens, so "a,,b" yields the ids a and b. Ids are handled
		// in order, and an exception on one id stops the rest.
		String[] ids = StringUtils.split(processDefinitionIds, ",");
		for (String processDefinitionId : ids) {
			suspendProcDefById(processDefinitionId, suspendProcessInstances, suspensionDate);
		}
		return true;
	}

	public boolean recoverProcDefById(String processDefinitionId, boolean activateProcessInstances, Date activationDate) {
		BpmDefinePo define = getBpmDefineRepository().get(processDefinitionId);
		if (BeanUtils.isEmpty(define)) {
			throw new RuntimeException("流程定义不存在！");
		}
		natProDefineService.activateProcessDefinitionById(define.getBpmnDefId(), activateProcessInstances,
				activationDate);
		BpmDefine bpmDefine = getBpmDefineRepository().newInstance(define);
		// "deploy" is the status restored on recovery. It is not "suspend", so isSuspendByInstById
		// reports false afterwards.
		define.setStatus("deploy");
		bpmDefine.update();
		if (activateProcessInstances) {
			List<BpmInstPo> instList = bpmInstRepository.findByDefId(processDefinitionId);
			if (BeanUtils.isNotEmpty(instList)) {
				for (BpmInstPo inst : instList) {
					bpmProcInstService.recoverProcInst(inst.getBpmnInstId(), activateProcessInstances, "级联操作");
				}
			}
		}
		return true;
	}

	public boolean batchRecoverProcDefById(String processDefinitionIds, boolean activateProcessInstances,
			Date activationDate) {
		String[] ids = StringUtils.split(processDefinitionIds, ",");
		for (String processDefinitionId : ids) {
			recoverProcDefById(processDefinitionId, activateProcessInstances, activationDate);
		}
		return true;
	}

	/**
	 * Rejects an empty id, then rejects a missing definition, and only then reports true when the
	 * stored status equals "suspend".
	 */
	public boolean isSuspendByInstById(String processDefId) {
		if (StringUtil.isEmpty(processDefId)) {
			throw new RuntimeException("流程定义ID为空！");
		}
		BpmDefinePo define = getBpmDefineRepository().get(processDefId);
		if (BeanUtils.isEmpty(define)) {
			throw new RuntimeException("流程定义不存在！");
		}
		return "suspend".equals(define.getStatus());
	}

	/**
	 * 按过滤条件和用户查询流程定义，无结果时返回null
	 */
	public String query(QueryFilter queryFilter, String userId, boolean isSuper) {
		List<BpmDefinePo> list = getBpmDefineRepository().query(queryFilter, userId, isSuper);
		// Returns the list's toString text, not the records themselves. An empty or null result
		// gives null.
		return BeanUtils.isEmpty(list) ? null : list.toString();
	}

	/**
	 * Copies each definition's BO key and version, read from its parsed process definition, into
	 * the boCode and boVersion columns. Definitions without a BO or with a blank key are skipped
	 * and keep their old values.
	 */
	public void updateBoInfo() {
		// 覆盖BO信息到流程定义表中
		List<BpmDefinePo> allDefine = getBpmDefineRepository().findAll();
		if (BeanUtils.isEmpty(allDefine)) {
			return;
		}
		BpmDefine bpmDefine;
		ProcBoDefine boDefine = null;
		// One domain instance is reused for every record. setData rebinds it to the current record
		// before each update.
		bpmDefine = getBpmDefineRepository().newInstance();
		for (BpmDefinePo define : allDefine) {
			// Each call fetches and reads the definition through the reader, so the cost grows
			// with the number of stored definitions.
			boDefine = getProcBoDefineByDefId(define.getDefId());
			if (BeanUtils.isEmpty(boDefine) || StringUtil.isBlank(boDefine.getKey())) {
				continue;
			}
			define.setBoCode(boDefine.getKey());
			define.setBoVersion(boDefine.getVersion());
			bpmDefine.setData(define);
			bpmDefine.update();
		}

	}

	public List<IBpmDefine> findByBoCodes(String... codes) {
		List<BpmDefinePo> bpmDefines = getBpmDefineRepository().findByBoCodes(codes);
		return transfer(bpmDefines);
	}

	/**
	 * Copies the persistence records into a list typed by the interface. The result is never null:
	 * null or empty input gives an empty list.
	 */
	private List<IBpmDefine> transfer(List<BpmDefinePo> bpmDefines) {
		List<IBpmDefine> result = new ArrayList<IBpmDefine>();
		if (BeanUtils.isEmpty(bpmDefines)) {
			return result;
		}
		for (BpmDefinePo po : bpmDefines) {
			result.add(po);
		}
		return result;
	}
}
