/*
 * Keeps process definitions in step across two tables and the process engine. Designer XML is
 * converted to engine BPMN XML, merged with the stored XML and deployed, then saved as a
 * definition row plus an XML row that share one id. Definitions can be versioned, saved as drafts,
 * copied, removed and imported from XML files, and their reminders, trigger flows, form rights and
 * external sub-process (call activity) copies are carried along; the class also orders a user's
 * favorite definitions. Collaborators come lazily from the Spring context. Most operations load a
 * po, call setData and then create or update from AbstractDomain, and deploy, copy and saveSetting
 * can recurse into sub-process definitions, so the data this object holds changes as a call
 * proceeds.
 */
package com.lc.ibps.bpmn.domain;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.api.base.constants.DataStatus;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.domain.DefaultFieldSort;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.nat.def.DefTransform;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.core.engine.def.DefXmlTransForm;
import com.lc.ibps.bpmn.core.engine.def.handler.AttributesBpmnNodeXmlHandler;
import com.lc.ibps.bpmn.helper.JacksonBpmDefineSettinglBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmAuthPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineXmlPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFavoritesPo;
import com.lc.ibps.bpmn.persistence.entity.BpmFormRightsPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSuperviseUserPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;
import com.lc.ibps.bpmn.repository.BpmAuthDefRepository;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;
import com.lc.ibps.bpmn.repository.BpmFavoritesRepository;
import com.lc.ibps.bpmn.repository.BpmFormRightsRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskReminderRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseUserRepository;
import com.lc.ibps.bpmn.repository.BpmTrigerFlowRepository;
import com.lc.ibps.bpmn.utils.BpmDefineXmlUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoDefService;
import com.lc.ibps.form.api.IFormRightsMgrService;
import com.lc.ibps.form.form.persistence.vo.BpmFormPermissionVo;
import com.lc.ibps.form.vo.PermissionVo;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.ExtractUserVo;

import java.io.File;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

/**
 *
 * 领域对象
 *
 */
@Transactional
@Scope("prototype")
public class BpmDefine extends AbstractDomain<String, BpmDefinePo> {
	
	/**
	 * 日志
	 */
	private static final Logger logger = LoggerFactory.getLogger(BpmDefine.class);
	
	/**
	 * 表DAO
	 */
	private BpmDefineDao bpmDefineDao;
	/**
	 * 视图DAO
	 */
	private BpmDefineQueryDao bpmDefineQueryDao;
	/***
	 * 表资源库
	 */
	private BpmDefineRepository bpmDefineRepository;
	
	/**
	 * 流程定义服务
	 */
	private NatProDefineService natProDefineService;
	/**
	 * XML转换器
	 */
	private DefXmlTransForm defXmlTransForm;
	/**
	 * 表单权限服务
	 */
	private IFormRightsMgrService formRightsMgrService;
	
	/**
	 * Reader whose cached entry for a definition id is cleared whenever the XML or the settings of
	 * that definition are rewritten.
	 */
	private IBpmDefineReader bpmDefineReader;
	
	/**
	 * Repository for the XML row, which is stored under the same id as the definition row it
	 * belongs to.
	 */
	private BpmDefineXmlRepository bpmDefineXmlRepository;
	/**
	 * 流程实例服务
	 */
	private BpmInstRepository bpmInstRepository;
	/**
	 * 任务提醒服务
	 */
	private BpmTaskReminderRepository bpmTaskReminderRepository;
	
	/**
	 * 任务督办
	 */
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository;
	/**
	 * 指定被督办人
	 */
	private BpmTaskSuperviseUserRepository bpmTaskSuperviseUserRepository;
	/**
	 * 表单权限
	 */
	private BpmFormRightsRepository bpmFormRightsRepository;
	
	/**
	 * Used by importRights to serialize rights owners and to save imported authorization entries.
	 */
	private BpmAuthRepository bpmAuthRepository;
	
	/**
	 * Used only by updateInternal, to rename the authorization policy entries that carry this
	 * definition's key.
	 */
	private BpmAuthDefRepository bpmAuthDefRepository;
	
	/**
	 * Backs the favorites methods near the end of the class.
	 */
	private BpmFavoritesRepository bpmFavoritesRepository;
	/**
	 * 触发流程
	 */
	private BpmTrigerFlowRepository bpmTrigerFlowRepository;
	/**
	 * 处理自定义属性
	 */
	private AttributesBpmnNodeXmlHandler attributesBpmnNodeXmlHandler;
	/**
	 * 主版本
	 */
	private BpmDefinePo currentDefine;
	
	/**
	 * Nothing to prepare here, because every collaborator is fetched on demand by the accessors
	 * below.
	 */
	protected void init() {
		
	}
	
	/**
	 * Lazy accessor: on first use it asks the Spring context for the bean and caches it in the
	 * field. Every accessor below follows the same pattern, so code must go through them rather
	 * than the raw fields, which stay null until their accessor runs.
	 */
	private BpmDefineDao bpmDefineDao() {
		if (bpmDefineDao == null) {
			bpmDefineDao = AppUtil.getBean(BpmDefineDao.class);
		}
		return bpmDefineDao;
	}
	
	private BpmDefineQueryDao bpmDefineQueryDao() {
		if (bpmDefineQueryDao == null) {
			bpmDefineQueryDao = AppUtil.getBean(BpmDefineQueryDao.class);
		}
		return bpmDefineQueryDao;
	}
	
	private BpmDefineRepository bpmDefineRepository() {
		if (bpmDefineRepository == null) {
			bpmDefineRepository = AppUtil.getBean(BpmDefineRepository.class);
		}
		return bpmDefineRepository;
	}
	
	private NatProDefineService natProDefineService() {
		if (natProDefineService == null) {
			natProDefineService = AppUtil.getBean(NatProDefineService.class);
		}
		return natProDefineService;
	}
	
	private DefXmlTransForm defXmlTransForm() {
		if (defXmlTransForm == null) {
			defXmlTransForm = AppUtil.getBean(DefXmlTransForm.class);
		}
		return defXmlTransForm;
	}
	
	private IFormRightsMgrService formRightsMgrService() {
		if (formRightsMgrService == null) {
			formRightsMgrService = AppUtil.getBean(IFormRightsMgrService.class);
		}
		return formRightsMgrService;
	}
	
	private IBpmDefineReader bpmDefineReader() {
		if (bpmDefineReader == null) {
			bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		}
		return bpmDefineReader;
	}
	
	private BpmDefineXmlRepository bpmDefineXmlRepository() {
		if (bpmDefineXmlRepository == null) {
			bpmDefineXmlRepository = AppUtil.getBean(BpmDefineXmlRepository.class);
		}
		return bpmDefineXmlRepository;
	}
	
	private BpmInstRepository bpmInstRepository() {
		if (bpmInstRepository == null) {
			bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		}
		return bpmInstRepository;
	}
	
	private BpmTaskReminderRepository bpmTaskReminderRepository() {
		if (bpmTaskReminderRepository == null) {
			bpmTaskReminderRepository = AppUtil.getBean(BpmTaskReminderRepository.class);
		}
		return bpmTaskReminderRepository;
	}
	
	private BpmTaskSuperviseRepository bpmTaskSuperviseRepository() {
		if (bpmTaskSuperviseRepository == null) {
			bpmTaskSuperviseRepository = AppUtil.getBean(BpmTaskSuperviseRepository.class);
		}
		return bpmTaskSuperviseRepository;
	}
	
	private BpmTaskSuperviseUserRepository bpmTaskSuperviseUserRepository() {
		if (bpmTaskSuperviseUserRepository == null) {
			bpmTaskSuperviseUserRepository = AppUtil.getBean(BpmTaskSuperviseUserRepository.class);
		}
		return bpmTaskSuperviseUserRepository;
	}
	
	private BpmFormRightsRepository bpmFormRightsRepository() {
		if (bpmFormRightsRepository == null) {
			bpmFormRightsRepository = AppUtil.getBean(BpmFormRightsRepository.class);
		}
		return bpmFormRightsRepository;
	}
	
	private BpmAuthRepository bpmAuthRepository() {
		if (bpmAuthRepository == null) {
			bpmAuthRepository = AppUtil.getBean(BpmAuthRepository.class);
		}
		return bpmAuthRepository;
	}
	
	private BpmAuthDefRepository bpmAuthDefRepository() {
		if (bpmAuthDefRepository == null) {
			bpmAuthDefRepository = AppUtil.getBean(BpmAuthDefRepository.class);
		}
		return bpmAuthDefRepository;
	}
	
	private BpmFavoritesRepository bpmFavoritesRepository() {
		if (bpmFavoritesRepository == null) {
			bpmFavoritesRepository = AppUtil.getBean(BpmFavoritesRepository.class);
		}
		return bpmFavoritesRepository;
	}
	
	private BpmTrigerFlowRepository bpmTrigerFlowRepository() {
		if (bpmTrigerFlowRepository == null) {
			bpmTrigerFlowRepository = AppUtil.getBean(BpmTrigerFlowRepository.class);
		}
		return bpmTrigerFlowRepository;
	}
	
	/**
	 * These two DAOs are what the AbstractDomain base methods (create, update, delete, the mapped
	 * update statements) run against.
	 */
	@Override
	protected IDao<String, BpmDefinePo> getInternalDao() {
		return bpmDefineDao();
	}

	@Override
	protected IQueryDao<String, BpmDefinePo> getInternalQueryDao() {
		return bpmDefineQueryDao();
	}

	/**
	 * Fixed cache name for this domain's entries.
	 */
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}
	
	/**
	 * Saves the definition row and then the XML row. getData() must carry a non-null XML po,
	 * because it is given this definition's id and created right after.
	 */
	@Override
	public void create() {
		super.create();
		// The id is read after super.create, so the XML row is keyed by whatever id the definition
		// row was saved with, and the two tables stay joined one to one.
		getData().getBpmDefineXmlPo().setId(this.getId());
		BpmDefineXml bpmDefineXml = bpmDefineXmlRepository().newInstance(this.getData().getBpmDefineXmlPo());
		bpmDefineXml.create();
	}
	
	/**
	 * Updates the definition row and then the XML row under the same id. It renames the
	 * authorization policy entries for the key and finally clears the reader cache, so later reads
	 * pick up the new XML.
	 */
	@Override
	protected void updateInternal() {
		super.updateInternal();
		getData().getBpmDefineXmlPo().setId(this.getId());
		BpmDefineXml bpmDefineXml = bpmDefineXmlRepository().newInstance(this.getData().getBpmDefineXmlPo());
		bpmDefineXml.update();
		// 更新授权策略定义名字
		BpmAuthDef bpmAuthDefDomain = bpmAuthDefRepository().newInstance();
		bpmAuthDefDomain.updateNameByDefKey(this.getData().getDefKey(), this.getData().getName());
		
		// Cache clearing comes last, after both rows and the policy names are written, so nothing
		// reloads a half-updated definition.
		bpmDefineReader().cleanCache(this.getId());
	}
	
	/**
	 * Deletes the XML row keyed by the same id right after the definition row.
	 */
	@Override
	protected void deleteInternal(String id) {
		super.deleteInternal(id);
		BpmDefineXml bpmDefineXml = bpmDefineXmlRepository().newInstance();
		bpmDefineXml.delete(id);
	}

	/**
	 * 部署统一执行方法
	 * @return
	 */
	public boolean deploy(){
		// Deploys the held definition to the engine. There are three cases. An empty status means
		// a new definition: it is created as version 1 and its call activities are deployed. A
		// stored row with no engine definition id means a draft: it is promoted in place. Anything
		// else is already deployed, so cloneToMain saves it as a new main version. Returns false
		// for a missing name, key or designer XML, a failed conversion, a key already taken by a
		// new definition, or an encoding failure during deployment.
		BpmDefinePo bpmDefine = this.getData();
		if(!isAvailable(bpmDefine)){
			return false;
		}
		// Status is set by every save path (draft, deploy, and so on), so an empty status only
		// occurs for a definition never stored before.
		boolean isNewDef = StringUtil.isEmpty(bpmDefine.getStatus());
		boolean isDraft = false;
		String oldBpmnXml = "";
		// 判断是新建流程定义还是草稿转正式流程定义
		if(isNewDef){
			// Any existing definition with the same key makes a new deploy return false without
			// saving anything, so a new key cannot silently join an existing version chain.
			BpmDefinePo mainBpmDefine = bpmDefineRepository().getByDefKey(bpmDefine.getDefKey(), false);
			if (mainBpmDefine != null) {
				return false;
			}

		}else {
			// The stored row supplies the previous BPMN XML used for the plugin merge below, and
			// its engine definition id decides whether this is a draft.
			BpmDefinePo tempDef = bpmDefineRepository().get(bpmDefine.getDefId());
			oldBpmnXml = tempDef.getBpmnXml();
			// A draft has never reached the engine, so its stored row has no engine definition id,
			// even though its status is already set to draft.
			if(tempDef != null && StringUtil.isEmpty(tempDef.getBpmnDefId())){
				isDraft = true;
			}
		}
		// 将xmlns转换为xns
		bpmDefine.setDefXml(transXmlns(bpmDefine.getDefXml()));
		// 获取bpmnXml
		String bpmnXml = convertBpmnXmlByDesignFile(bpmDefine);
		// convertBpmnXmlByDesignFile swallows conversion errors and returns an empty string, so an
		// empty result here is the only sign that the designer XML could not be converted.
		if(StringUtil.isEmpty(bpmnXml)){
			return false;
		}
		// 与原来的bpmnxml插件合并
		bpmnXml = updateBpmnXmlPlugins(bpmnXml, oldBpmnXml);
		// 没有备份前，合并xml
		String primaryBpmnXml = new String(bpmnXml);
		// 替换外部子流程引用KEY
		bpmnXml = replaceBpmnXmlCallActCalledElement(bpmDefine, bpmnXml);
		String deployId = null;
		String bpmnDefId = null;
		// Deploys the rewritten XML with an empty first argument and the definition name, then
		// asks the engine for the definition id created by that deployment. An encoding failure
		// returns false before any row is written.
		try {
			// 部署到流程引擎
			deployId = natProDefineService().deploy("", bpmDefine.getName(), bpmnXml);
			bpmnDefId = natProDefineService().getProcessDefinitionIdByDeployId(deployId);
		} catch (UnsupportedEncodingException e) {
			return false;
		}
		// def is the same object as bpmDefine and as the held data, so every branch below changes
		// the submitted po directly.
		BpmDefinePo def = bpmDefine;
		// New definition: it becomes its own main definition (mainDefId is its own defId, isMain
		// Y) at version 1, with status deploy and test status test.
		if(isNewDef){
			// 设置版本号
			def.setVersion(1);
			// 设置主定义ID
			def.setMainDefId(bpmDefine.getDefId());
			def.setIsMain("Y");
			def.setStatus("deploy");
			def.setTestStatus("test");
			def.setBpmnDefId(bpmnDefId);
			def.setBpmnDeployId(deployId);
			// Two XML copies are kept. The primary one is merged but still names the source
			// sub-process keys in calledElement, while the engine copy has them rewritten to the
			// per-parent copy keys. updateData later scans the primary copy.
			def.setPrimaryBpmnXml(primaryBpmnXml);
			def.setBpmnXml(bpmnXml);
			def.setUpdateTime(new Date());
			this.setData(def);
			// deployCallActivity runs after create and replaces this object's data with each
			// sub-process copy as it deploys it. After this call, getData() no longer holds the
			// parent.
			this.create();
			// 处理外部子流程
			deployCallActivity(bpmDefine);
			
		}else if(isDraft){// 草稿
			// Draft promoted in place: the same row becomes version 1 of a deployed definition and
			// main of its own chain.
			def.setStatus("deploy");
			def.setTestStatus("test");
			def.setVersion(1);
			// 设置主定义ID
			def.setMainDefId(bpmDefine.getDefId());
			def.setIsMain("Y");
			def.setBpmnDefId(bpmnDefId);
			def.setBpmnDeployId(deployId);
			def.setPrimaryBpmnXml(primaryBpmnXml);
			def.setBpmnXml(bpmnXml);
			def.setUpdateTime(new Date());
			this.setData(def);
			this.update();
			// An empty old definition id puts updateData into prune mode. Reminders, trigger
			// flows, form rights and sub-process copies of nodes missing from the primary XML are
			// removed or adjusted on this same definition.
			updateData(this.getId(), null,  primaryBpmnXml);
		}else{// 已发布，生成新版本
			
			// Already deployed: the submitted po takes the new engine ids and XML, and cloneToMain
			// stores it as a new row with a new defId and version. The row under the submitted id
			// is not rewritten here.
			BpmDefinePo oldBpmDefinition = bpmDefine;
			oldBpmDefinition.setStatus("deploy");
			oldBpmDefinition.setTestStatus("test");
			oldBpmDefinition.setBpmnDefId(bpmnDefId);
			oldBpmDefinition.setBpmnDeployId(deployId);
			oldBpmDefinition.setPrimaryBpmnXml(primaryBpmnXml);
			oldBpmDefinition.setBpmnXml(bpmnXml);
			oldBpmDefinition.setUpdateTime(new Date());
			this.setData(oldBpmDefinition);
			// cloneToMain also copies reminders, triggers, form rights and sub-processes from the
			// old version to the new one.
			cloneToMain();
			
		}
		return true;
	}

	/**
	 *  发布子流程
	 *  1. 暂时只支持一层子流程,以上发布将不展开子流程
	 *  2. 外部子流程默认会被独立部署，同时独立流程实例
	 */
	private void deployCallActivity(IBpmDefine bpmDefine) {
		// A definition with a parent is itself a sub-process copy, so it returns at once. This
		// stops expansion after one level: the copies deployed below carry a parentDefId and skip
		// this step when deploy recurses.
		if(StringUtil.isNotBlank(bpmDefine.getParentDefId())){
			return;
		}
		String defXml = bpmDefine.getDefXml();
		Document doc = null;
		try {
			// Parses the stored designer XML (not the BPMN XML) through parseXmlText, and wraps
			// any parse failure in BaseException.
			doc = parseXmlText(defXml);
		} catch (DocumentException e) {
			throw new BaseException(e);		
		}
	
		// Only callActivity elements that are direct children of the process element are read.
		Element process=doc.getRootElement().element("process");
		List<Element> callActivitys = process.elements("callActivity");
		if(BeanUtils.isEmpty(callActivitys)){
			return;
		}
		String callActivityDefKey;
		BpmDefinePo callActivityBpmDefine;
		// For each call activity, the referenced definition is loaded by its calledElement key,
		// turned into a fresh copy bound to this parent and node, and deployed by a recursive
		// deploy(). Because the copy has an empty status, deploy takes the new-definition branch,
		// creates it as version 1, and its own deployCallActivity returns at once because of the
		// parent id.
		for(Element callActivity : callActivitys){
			callActivityDefKey = callActivity.attributeValue("calledElement");
			// 获取子流程定义
			bpmDefineRepository().setForUpdate();
			callActivityBpmDefine = bpmDefineRepository().getByDefKey(callActivityDefKey, true);
			bpmDefineRepository().removeForUpdate();
			if(BeanUtils.isEmpty(callActivityBpmDefine)){
				// 子流程【defKey】不存在或已被删除
				throw new BaseException("子流程【"+callActivityDefKey+"】不存在或已被删除！");
			}
			// 更新子流程
			updateNewCallActivity(bpmDefine, callActivity.attributeValue("id"), callActivityDefKey, callActivityBpmDefine);
			// 对子流程单独执行部署
			this.setData(callActivityBpmDefine);
			// 部署
			deploy();
		}
	}
	
	/**
	 * 创建或升版新子流程
	 * @param bpmDefine
	 * @param callActivityId
	 * @param callActivityDefKey
	 * @param callActivityBpmDefine
	 */
	private void updateNewCallActivity(IBpmDefine bpmDefine, String callActivityId, String callActivityDefKey, 
			BpmDefinePo callActivityBpmDefine){
		// Turns the loaded source definition po into a new sub-process copy in place. It links to
		// the parent and keeps the source defId in srcDefId, which must be read before the new id
		// is assigned. The status is cleared so deploy treats it as new. Key example: parent key
		// leave, node CallActivity_1, source key approve gives leave_CallActivity_1_approve, the
		// same key replaceBpmnXmlCallActCalledElement writes into the parent's calledElement.
		callActivityBpmDefine.setParentDefId(bpmDefine.getDefId());
		callActivityBpmDefine.setSrcDefId(callActivityBpmDefine.getDefId());
		// 重新设置ID
		callActivityBpmDefine.setId(UniqueIdUtil.getId());
		callActivityBpmDefine.setStatus(null);
		// 父节点ID
		callActivityBpmDefine.setParentNodeId(callActivityId);
		// 新节点流程KEY
		String newCallActivityDefKey = bpmDefine.getDefKey() + "_" + callActivityId+"_"+callActivityDefKey;

		// 新节点流程DEF XML
		String newCallActivityDefXml = callActivityBpmDefine.getDefXml();
		// Parsing and serializing with asXML stores the designer XML in dom4j's normalized form.
		// The BPMN XML is cleared because deploy always rebuilds it from the designer XML.
		Document newCallActivityDoc = null;
		try {
			newCallActivityDoc = parseXmlText(newCallActivityDefXml);
		} catch (DocumentException e) {
			throw new BaseException(e);		
		}
		callActivityBpmDefine.setDefKey(newCallActivityDefKey);
		callActivityBpmDefine.setDefXml(newCallActivityDoc.asXML());
		// replaceDefXmlKey then renames the process id inside the designer XML from the source key
		// to the new key. It throws if no process element carries the source key.
		callActivityBpmDefine.setBpmnXml("");
		
		// 替换XML 中的主KEY
		replaceDefXmlKey(newCallActivityDefKey, callActivityDefKey, callActivityBpmDefine.getBpmDefineXmlPo());
	}
	/**
	 * 解析XML文本，不加载外部实体
	 * @param xml
	 * @return
	 * @throws DocumentException
	 */
	private static Document parseXmlText(String xml) throws DocumentException {
		// Reads XML with external general and parameter entities switched off. The entity resolver
		// returns an empty input for any external reference, so such references resolve to nothing
		// instead of being loaded. A SAXException from setting a feature is rethrown as
		// DocumentException. Only deployCallActivity and updateNewCallActivity parse through this
		// method; the rest of the class uses Dom4jUtil.loadXml.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		// The lambda ignores publicId and systemId and hands back a reader over an empty string
		// for every entity lookup.
		reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		return reader.read(new InputSource(new StringReader(xml)));
	}

	/**
	 * 更新流程DefXml
	 * @param defId
	 * @param defXml
	 * @return bpmnXml
	 */
	public String updateBpmDefXml(String defId, String defXml) {
		// Rewrites only the XML row. The designer XML and the BPMN converted from it are saved,
		// and the new BPMN XML is returned. The engine deployment and the reader cache are not
		// touched, unlike innerUpdateBpmXmlPo. Returns null when the definition has no XML po.
		BpmDefinePo bpmDefine = bpmDefineRepository().get(defId);
		BpmDefineXmlPo bpmDefineXml = bpmDefine.getBpmDefineXmlPo();
		if (bpmDefineXml == null)
			return null ;
		bpmDefineXml.setDefXml(transXmlns(defXml));
		// 获取流程定义
		DefTransform trans = natProDefineService().getDefTransform();
		// transXmlns is applied again to the raw input here, so the converter sees the same xns
		// and userTask form that is stored.
		String bpmnDefXml = trans.convert(bpmDefine.getDefKey(), bpmDefine.getName(), transXmlns(defXml));
		bpmDefineXml.setBpmnXml(bpmnDefXml);
		// 保存为XML
		BpmDefineXml bpmDefineXmlDomain = bpmDefineXmlRepository().newInstance(bpmDefineXml);
		bpmDefineXmlDomain.update();
		// 更新完毕后返回新的BpmnXml
		return bpmnDefXml;
	}

	/**
	 * 更新流程BpmnXml
	 * @param defId
	 * @param bpmnXml
	 */
	public void updateBpmnXml(String defId, String bpmnXml) {
		// Loads the XML row by the definition id, since both rows share it, swaps in the given
		// BPMN XML, and pushes it through innerUpdateBpmXmlPo. A missing XML row makes this a
		// silent no-op.
		bpmDefineXmlRepository().setForUpdate();
		BpmDefineXmlPo bpmDefineXml = bpmDefineXmlRepository().get(defId);
		bpmDefineXmlRepository().removeForUpdate();
		if (bpmDefineXml == null)
			return ;
		bpmDefineXml.setBpmnXml(bpmnXml);
		this.innerUpdateBpmXmlPo(bpmDefineXml);
		
	}
	
	/**
	 * 更新流程DefinePo
	 * @param bpmXmlPo
	 */
	public void updateBpmXmlPo(BpmDefineXmlPo bpmXmlPo) {
		this.innerUpdateBpmXmlPo(bpmXmlPo);
	}

	/**
	 * 内部更新方法
	 * @param bpmXmlPo
	 */
	private void innerUpdateBpmXmlPo(BpmDefineXmlPo bpmXmlPo) {
		// 更新定义XML表
		BpmDefineXml bpmDefineXml = bpmDefineXmlRepository().newInstance(bpmXmlPo);
		// Order matters here. The XML table is written first, then the same BPMN XML is written
		// into the existing engine deployment (no new deployment or version is made), and last the
		// reader cache is cleared so the next read reloads both. The po's id must be the
		// definition id, because it is used to load the definition and its deployment id.
		bpmDefineXml.update();
	
		// 获取流程定义
		BpmDefinePo bpmDefinePo = bpmDefineRepository().get(bpmXmlPo.getId());
		// The engine deployment id comes from the stored definition row, not from the XML po.
		String deployId = bpmDefinePo.getBpmnDeployId();
		// 流程引擎写入定义文件
		natProDefineService().writeDefXml(deployId, bpmXmlPo.getBpmnXml());
		// 重新载入更新部分
		bpmDefineReader().cleanCache(bpmXmlPo.getId());
	}
	
	/**
	 * 重新设置主版本流程ID
	 * @param entityId
	 */
	public void updateMainVersion(String entityId) {
		// Runs the mapped statements updateNotMainVersion and then updateToMainVersion, both keyed
		// by entityId. cloneToMain and importBpm call it right after create, with the id of the
		// row they just saved.
		update("updateNotMainVersion", entityId, entityId);
		update("updateToMainVersion", entityId, entityId);
	}
	
	/**
	 * 只更新流程状态
	 * @param defId
	 * @param status
	 */
	public void updateStatus(String defId, String status) {
		// Writes only the status through the mapped updateStatus statement. Unlike updateInternal,
		// it neither clears the reader cache nor touches the XML row.
		update("updateStatus", defId, b()
				.a("defId", defId)
				.a("status",status).p());
	}
	
	/**
	 * 更新流程定义
	 * @param bpmDefine
	 * @return
	 */
	public boolean update(IBpmDefine bpmDefine) {
		// Saves edits to an existing definition without a new engine deployment. It converts the
		// designer XML and merges in plugins and node settings from the stored BPMN XML. It then
		// rewrites call activity keys and writes the result into the current deployment when there
		// is one, saves both rows, and prunes related data for removed nodes. Returns false for a
		// missing name, key or designer XML, or a failed conversion.
		if(!isAvailable(bpmDefine)){
			return false;
		}
		// 将xmlns转换为xns
		bpmDefine.setDefXml(transXmlns(bpmDefine.getDefXml()));
		// 获取bpmnXml
		String bpmnXml = convertBpmnXmlByDesignFile(bpmDefine);
		if(StringUtil.isEmpty(bpmnXml)){
			return false;
		}
		BpmDefinePo oldBpmDefine = bpmDefineRepository().get(bpmDefine.getDefId());
		String oldBpmnXml = oldBpmDefine.getBpmnXml();
		// 	与原来的bpmnxml插件合并
		bpmnXml = updateBpmnXmlPlugins(bpmnXml, oldBpmnXml);
		
		// The cast requires callers to pass a BpmDefinePo; any other IBpmDefine implementation
		// fails here with ClassCastException.
		BpmDefinePo def = (BpmDefinePo) bpmDefine;
		// 合并xml
		bpmnXml = mergeBpmnXml(bpmnXml, oldBpmnXml);
		// 没有备份前，合并xml
		String primaryBpmnXml = new String(bpmnXml);
		// 替换外部子流程引用KEY
		bpmnXml = replaceBpmnXmlCallActCalledElement(bpmDefine, bpmnXml);
		// The mergeBpmnXml call just above copies extension elements, condition expressions and
		// scripts from the stored XML into nodes with the same id and tag. Redrawing the diagram
		// therefore keeps node settings. It throws if a node switched between multi-instance and
		// single-instance.
		def.setBpmnXml(bpmnXml);
		// Drafts have no deployment id, so for them only the stored rows change.
		if (StringUtil.isNotEmpty(bpmDefine.getBpmnDeployId())) {
			natProDefineService().writeDefXml(bpmDefine.getBpmnDeployId(), bpmnXml);
		}
			
		this.setData(def);
		this.update();
		// Prune mode again, because the old definition id is null: data for nodes gone from the
		// primary XML is removed from this definition.
		updateData(this.getId(), null, primaryBpmnXml);
		return true;
	}
	
	/**
	 * 更新流程的提示/触发流程/表单权限/外部子流程
	 * @param defId
	 * @param oldDefId
	 * @param xml
	 */
	private void updateData(String defId,String oldDefId,String xml){
		
		// 流程变更时维护当前节点的所有提醒信息,删除不存在的节点的所有信息
		updateReminders(defId, oldDefId ,xml);
		
		// Each of the four passes parses the XML on its own. With an empty oldDefId, every pass
		// prunes the data of defId for nodes missing from the XML. With oldDefId set, every pass
		// copies the data of oldDefId to defId for nodes still present. Each pass returns early
		// when the XML has none of the node kinds it tracks, so a process without user or sign
		// tasks leaves its reminders, triggers and rights untouched.
		updateTrigerFlows(defId, oldDefId, xml);
		
		// 流程变更时维护当前节点表单权限,删除不存在的节点权限
		updateFormRights(defId, oldDefId, xml);
		// 流程变更时维护线上运行的子流程,删除或更新已取消或变更的子流程
		updateCallActivity(defId, oldDefId, xml);
	}
	
	/**
	 * 保存流程草稿
	 * @param bpmDefine
	 * @return
	 */
	public boolean saveDraft(IBpmDefine bpmDefine){
		// Only the key is required; name and designer XML are not checked. The converted XML is
		// stored as it is, empty if conversion failed, and nothing is deployed. Drafts are main,
		// test status, version 0, and their own main definition.
		if(bpmDefine == null || StringUtil.isEmpty(bpmDefine.getDefKey())){
			return false;
		}
		BpmDefinePo def = (BpmDefinePo) bpmDefine;
		// 将xmlns转换为xns
		bpmDefine.setDefXml(transXmlns(bpmDefine.getDefXml()));
		// 获取bpmnXml
		String bpmnXml = convertBpmnXmlByDesignFile(bpmDefine);
		def.setBpmnXml(bpmnXml);
		def.setIsMain("Y");
		def.setTestStatus("test");
		// 草稿没有版本概念
		def.setVersion(0);
		// 设置主定义ID
		def.setMainDefId(bpmDefine.getDefId());
		def.setUpdateTime(new Date());
		this.setData(def);
		// The first save (empty status) marks the row as draft and creates it. Later saves update
		// it and keep whatever status it already has.
		if(StringUtil.isEmpty(def.getStatus())){
			def.setStatus("draft");
			this.create();
		}else{
			this.update();
		}
		return true;
	}
	
	/**
	 * 更新流程分类
	 * @param typeId
	 * @param defIds
	 */
	public void updateDefineType(String typeId, List<String> defIds) {
		// An empty or null id list does nothing, so the IN statement is never run with an empty
		// list.
		if(BeanUtils.isEmpty(defIds)){
			return;
		}
		update("updateDefineType", defIds, b().a("list", defIds).a("typeId", typeId).p());
	}

	/**
	 * 保存流程属性
	 * @param defId
	 * @param attributes 自定义属性
	 */
	public void saveProperties(String defId, BpmDefineAttributes attributes) {
		// The custom attributes are first written into the BPMN node XML by the handler. The
		// definition is then reloaded, and its status and test status are replaced and saved.
		// Finally the status transition is handled.
		String status = attributes.getStatus();
		attributesBpmnNodeXmlHandler = AppUtil.getBean(AttributesBpmnNodeXmlHandler.class);
		attributesBpmnNodeXmlHandler.saveBpmnNodeXml(defId, attributes.toList());
		bpmDefineRepository().setForUpdate();
		BpmDefinePo bpmDefine = bpmDefineRepository().get(defId);
		bpmDefineRepository().removeForUpdate();
		// The previous status must be captured before the po is overwritten, because
		// updateBpmDefineStatus compares the old and new values to decide what to do.
		String oldStatus = bpmDefine.getStatus();
		bpmDefine.setTestStatus(attributes.getTestStatus());
		bpmDefine.setStatus(status);
		this.setData(bpmDefine);
		this.update();
		
		// updateBpmDefineStatus reads the new status from getData(), which is why the updated po
		// was set on this object first.
		this.updateBpmDefineStatus(oldStatus);
	}
	
	/**
	 * 删除流程及相关信息
	 * @param defId
	 */
	public void remove(String defId) {
		// 删除流程实例
		List<BpmInstPo> instList = bpmInstRepository().findByDefId(defId);
		// Removes everything tied to one definition, with the definition row last. The steps run
		// in order: instances, reminders, trigger flows, form rights (reset for every scope),
		// sub-process copies (recursively, through remove), engine tables, then the definition and
		// its XML row.
		BpmInst bpmInst = bpmInstRepository().newInstance();
		for (BpmInstPo inst : instList) {
			bpmInst.delete(inst.getId());
		}
		// 删除提醒信息
		BpmTaskReminder bpmTaskReminder = bpmTaskReminderRepository().newInstance();
		List<BpmTaskReminderPo> list = bpmTaskReminderRepository().findByDefIdAndNodeId(defId,null);
		for(BpmTaskReminderPo bpmTaskReminderPo : list){
			bpmTaskReminder.delete(bpmTaskReminderPo.getId());
		}
		// 删除触发流程
		removeBpmTrigerFlow(defId);
		// 删除表单权限
		removeFormRights(defId, null, null);
		// 删除子流程
		removeByParent(defId);
		// 删除Activiti实例
		removeActvitiByDefId(defId);
		// 删除流程
		delete(defId);
	}
	
	/**
	 * 移除子流程
	 * @param defId
	 */
	private void removeByParent(String defId) {
		// Finds the sub-process copies whose parent is this definition and removes each through
		// remove, which in turn removes their own copies.
		List<BpmDefinePo> callActivitys = bpmDefineRepository().findCallActivity(defId);
		if(BeanUtils.isEmpty(callActivitys)){
			return;
		}
		for(BpmDefinePo callActivity : callActivitys){
			remove(callActivity.getDefId());
		}
	}

	/**
	 * 删除触发流程信息
	 * @param defId
	 */
	private void removeBpmTrigerFlow(String defId){
		// Collects every trigger flow id of the definition and deletes them all in one cascading
		// call. Nothing happens when there are none.
		List<BpmTrigerFlowPo> bpmTrigerFlows = bpmTrigerFlowRepository().findByDefId(defId);
		if(BeanUtils.isNotEmpty(bpmTrigerFlows)){
			List<String> ids = new ArrayList<String>();
			for(BpmTrigerFlowPo bpmTrigerFlow : bpmTrigerFlows){
				ids.add(bpmTrigerFlow.getId());
			}
			
			BpmTrigerFlow bpmTrigerFlowDomain = bpmTrigerFlowRepository().newInstance();
			String[] idArr = new String[ids.size()];
			bpmTrigerFlowDomain.deleteByIdsCascade(ids.toArray(idArr));
		}
	}
	
	/**
	 * 根据流程ID数组删除流程
	 * @param defIds
	 */
	public void removeByDefIds(String... defIds) {
		// Each given id is resolved to its key, and every version sharing that key is removed. Ids
		// with no stored definition are skipped. Example: passing the ids of versions 1 and 3 of
		// key leave removes all versions on the first id; the second id then no longer resolves
		// and is skipped.
		if(BeanUtils.isEmpty(defIds)){
			return;
		}
		//删除流程定义
		BpmDefinePo tempDefine = null;
		List<BpmDefinePo> tempDefines = null;
		for (String defId : defIds) {
			tempDefine = bpmDefineRepository().getByDefId(defId);
			if(BeanUtils.isEmpty(tempDefine)){
				continue;
			}
			// All rows with the key are fetched, so removing one version removes the whole version
			// chain.
			tempDefines = bpmDefineRepository().findByDefKey(tempDefine.getDefKey());
			for (BpmDefinePo temp : tempDefines){
				remove(temp.getDefId());
			}
		}
	}
	
	/**
	 * 将xmlns转换为xns
	 * @param defXml
	 * @return
	 */
	public String transXmlns(String defXml){
		// Three plain text replacements run in order: every xmlns=" becomes xns=", every opening
		// tag starting with task becomes userTask, and so do closing tags. Example: <task id="t1">
		// becomes <userTask id="t1">. Prefixed declarations such as xmlns:x=" are left alone,
		// because the pattern needs the quote right after the equals sign.
		return defXml.replaceAll("xmlns=\"", "xns=\"").replaceAll("<task","<userTask").replaceAll("</task","</userTask");
	}

	/**
	 * 流程变化时维护当前节点的提醒信息
	 * <p>
	 * 删除流程中已经不存在的节点
	 * <p>
	 * @param defId 当前流程ID
	 * @param oldDefId 旧流程ID
	 * @param bpmnXml 新的bpmnXml
	 */
	private void updateReminders(String defId,String oldDefId, String bpmnXml) {
		// Parses the new XML and collects two sets: every element id, and the ids of user and sign
		// tasks. With no task ids it stops; otherwise it prunes or copies reminders.
		String idAttrName = "id";
		String processName = "process";
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processName);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSetAll = new HashSet<String>();
		Set<String> nodeIdSet = new HashSet<String>();
		resolveReminders(idAttrName, newElements, nodeIdSetAll, nodeIdSet);
		// With no user or sign task in the XML, existing reminders are neither pruned nor copied.
		if (BeanUtils.isEmpty(nodeIdSet)) return;
		removeReminders(defId,oldDefId, nodeIdSetAll, nodeIdSet);
	}

	/**
	 * 解析流程XML，分解出所有人员节点和所有节点ID列表
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 */
	private void resolveReminders(String idAttrName,
			List<Element> newElements, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		// Every direct child of the process with a non-empty id goes into nodeIdSetAll, including
		// sequence flows and gateways. Only userTask and signTask ids go into nodeIdSet. Children
		// of a subProcess are scanned recursively into the same sets, so tasks nested in a
		// sub-process count as present.
		int len = newElements.size();
		Element tmpNewElement = null;
		for (int i = 0; i < len; i++) {
			tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			logger.debug("element name is <{}>,ID is <{}>.",nodeType,nodeId);
			if (StringUtil.isNotEmpty(nodeId)) {
				nodeIdSetAll.add(nodeId);
			}
			// Node types are compared with the element's tag name, which is why transXmlns turns
			// task tags into userTask before conversion.
			if (NodeType.USERTASK.getKey().equals(nodeType)||NodeType.SIGNTASK.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
				
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				// The recursion is given the sub-process's child list and adds into the same sets;
				// sets drop duplicate ids, so scanning a list again adds nothing new.
				List<Element> newSubElements = tmpNewElement.elements();
				int jlen = newSubElements.size();
				for (int j = 0; j < jlen; j++) {
					resolveReminders(idAttrName, newSubElements, nodeIdSetAll, nodeIdSet);
				}
				
			}
		}
	}

	private void removeReminders(String defId,String oldDefId, Set<String> nodeIdSetAll,
			Set<String> nodeIdSet) {
		List<BpmTaskReminderPo> reminders = null;
		// An empty oldDefId means prune the reminders of defId in place. Otherwise the reminders
		// of oldDefId are copied to defId, which is what cloneToMain uses when it creates a new
		// version.
		if(StringUtil.isEmpty(oldDefId)){
			//直接删除
			bpmTaskReminderRepository().setForUpdate();
			reminders = bpmTaskReminderRepository().findByDefId(defId);
			bpmTaskReminderRepository().removeForUpdate();
			if(BeanUtils.isEmpty(reminders)){
				return ;
			}
			removeReminders(nodeIdSetAll, nodeIdSet, reminders);
		}else{
			//复制
			bpmTaskReminderRepository().setForUpdate();
			reminders = bpmTaskReminderRepository().findByDefId(oldDefId);
			bpmTaskReminderRepository().removeForUpdate();
			if(BeanUtils.isEmpty(reminders)){
				return;
			}
			// 复制提醒信息并生成新的Po
			copyReminders(defId, nodeIdSetAll, nodeIdSet, reminders);
		}
	}

	/**
	 * 删除多余节点的人员配置
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param reminders
	 */
	private void removeReminders(Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			List<BpmTaskReminderPo> reminders) {
		BpmTaskReminder bpmTaskReminder = null;
		//循环提醒列表
		for(BpmTaskReminderPo reminder : reminders){
			bpmTaskReminder = bpmTaskReminderRepository().newInstance(reminder);
			// Each reminder has a node and a related node. Example: a reminder on UserTask_1
			// related to UserTask_2. If both still exist, it is kept. If UserTask_1 exists but
			// UserTask_2 is gone, the related node becomes UserTask_1 and the row is updated. If
			// UserTask_1 itself is gone, the reminder is deleted.
			if(nodeIdSet.contains(reminder.getNodeId()) && nodeIdSetAll.contains(reminder.getRelNodeId())){
				//节点均存在 跳过
				continue;
			}else if(nodeIdSet.contains(reminder.getNodeId()) && (!nodeIdSetAll.contains(reminder.getRelNodeId()))){
				//节点存在但关联节点被删除  更换关联节点为当前节点
				reminder.setRelNodeId(reminder.getNodeId());
				bpmTaskReminder.update();
				continue;
			}
			bpmTaskReminder.delete(reminder.getId());
		}
	}
	
	/**
	 * 复制提醒信息
	 * @param defId 新的流程定义
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param reminders 旧的提醒列表
	 */
	private void copyReminders(String defId, Set<String> nodeIdSetAll,
			Set<String> nodeIdSet, List<BpmTaskReminderPo> reminders) {
		BpmTaskReminder bpmTaskReminder = null;
		for(BpmTaskReminderPo reminder : reminders){
			bpmTaskReminder = bpmTaskReminderRepository().newInstance(reminder);
			
			// The same three cases as pruning, but kept reminders are re-created under defId with
			// a fresh id, and reminders of removed nodes are simply not copied. The po from the
			// old list is changed in place; because the domain object wraps that same po, create
			// saves the new id and definition id.
			if(nodeIdSet.contains(reminder.getNodeId()) && nodeIdSetAll.contains(reminder.getRelNodeId())){
				//节点均存在 复制
				//赋新ID
				reminder.setId(UniqueIdUtil.getId());
				reminder.setProcDefId(defId);
				bpmTaskReminder.create();
			}else if(nodeIdSet.contains(reminder.getNodeId()) && (!nodeIdSetAll.contains(reminder.getRelNodeId()))){
				//节点存在但关联节点被删除  更换关联节点为当前节点
				//赋新ID
				reminder.setId(UniqueIdUtil.getId());
				reminder.setProcDefId(defId);
				reminder.setRelNodeId(reminder.getNodeId());
				bpmTaskReminder.create();
			}
		}
		
	}
	
	/**
	 * 流程变化时维护表单权限
	 * <p>
	 * 删除流程中已经不存在的节点
	 * <p>
	 * @param defId 当前流程ID
	 * @param oldDefId 旧流程ID
	 * @param bpmnXml 新的bpmnXml
	 */
	private void updateFormRights(String defId,String oldDefId,String bpmnXml) {
		// Same scan as for reminders: all ids, plus user and sign task ids. Without any task it
		// stops; otherwise form rights are pruned or copied.
		String idAttrName = "id";
		String processName = "process";
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processName);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSetAll = new HashSet<String>();
		Set<String> nodeIdSet = new HashSet<String>();
		resolveFormRights(idAttrName, newElements, nodeIdSetAll, nodeIdSet);
		if (BeanUtils.isEmpty(nodeIdSet)) return;
		removeFormRights(defId, oldDefId, nodeIdSetAll, nodeIdSet);
	}

	/**
	 * 解析流程XML，分解出所有人员节点和所有节点ID列表
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 */
	private void resolveFormRights(String idAttrName,
			List<Element> newElements, Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		int len = newElements.size();
		Element tmpNewElement = null;
		for (int i = 0; i < len; i++) {
			tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			logger.debug("element name is <{}>,ID is <{}>.",nodeType,nodeId);
			if (StringUtil.isNotEmpty(nodeId)) {
				nodeIdSetAll.add(nodeId);
			}
			if (NodeType.USERTASK.getKey().equals(nodeType)||NodeType.SIGNTASK.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
				
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				int jlen = newSubElements.size();
				for (int j = 0; j < jlen; j++) {
					resolveFormRights(idAttrName, newSubElements, nodeIdSetAll, nodeIdSet);
				}
				
			}
		}
	}

	private void removeFormRights(String defId, String oldDefId, Set<String> nodeIdSetAll,
			Set<String> nodeIdSet) {
		List<BpmFormRightsPo> bpmFormRights = null;
		// Prune mode reads the rights of defId; copy mode reads those of oldDefId inside the
		// setForUpdate bracket and copies them to defId.
		if(StringUtil.isEmpty(oldDefId)){
			bpmFormRights = bpmFormRightsRepository().findByDefId(defId);
			if(BeanUtils.isEmpty(bpmFormRights)){
				return;
			}
			removeFormRights(nodeIdSetAll, nodeIdSet, bpmFormRights);
		}else{
			bpmFormRightsRepository().setForUpdate();
			bpmFormRights = bpmFormRightsRepository().findByDefId(oldDefId);
			bpmFormRightsRepository().removeForUpdate();
			if(BeanUtils.isEmpty(bpmFormRights)){
				return ;
			}
			//复制表单权限设置以及生成新的权限数据
			copyFormRights(defId, nodeIdSetAll, nodeIdSet, bpmFormRights);
		}
	}

	private void removeFormRights(Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			List<BpmFormRightsPo> bpmFormRights) {
		for(BpmFormRightsPo bpmFormRight : bpmFormRights){
			// Rights whose type is not node (flow and instance level) are always kept, as are node
			// rights whose node is still a user or sign task. Any other node right is reset in the
			// form rights service and deleted through the three-argument removeFormRights.
			if(!"node".equals(bpmFormRight.getRightsType()) || nodeIdSet.contains(bpmFormRight.getNodeId())){
				//流程、实例级别或节点存在
				continue;
			}
			//删除不存在的节点的表单权限
			removeFormRights(bpmFormRight.getProcDefId(), bpmFormRight.getNodeId(), bpmFormRight.getRightsType());
		}
	}
	
	private void copyFormRights(String defId,
			Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			List<BpmFormRightsPo> bpmFormRights) {
		BpmFormRights bpmFormRightsDomain = null;
		for(BpmFormRightsPo bpmFormRight : bpmFormRights){
			// Same keep rule as pruning. Each kept right is first saved again to the form rights
			// service from its permission JSON, then inserted as a new row under defId.
			if(!"node".equals(bpmFormRight.getRightsType()) || nodeIdSet.contains(bpmFormRight.getNodeId())){
				// The domain object is created before the id and definition id are changed; it
				// wraps the same po, so create stores the changed values.
				bpmFormRightsDomain =  bpmFormRightsRepository().newInstance(bpmFormRight);
				formRightsMgrService().saveFlowPermission(new PermissionVo(bpmFormRight.getPermission()));
				//赋新ID
				bpmFormRight.setId(UniqueIdUtil.getId());
				bpmFormRight.setProcDefId(defId);
				bpmFormRightsDomain.create();
			}
		}
		
	}
	
	/**
	 * 流程变化时维护外部子流程
	 * <p>
	 * 删除流程中已经不存在的子流程
	 * <p>
	 * @param defId 当前流程ID
	 * @param oldDefId 旧流程ID
	 * @param bpmnXml 新的bpmnXml
	 */
	private void updateCallActivity(String defId,String oldDefId,String bpmnXml) {
		// Collects the ids of call activity nodes and a map from each node id to its
		// calledElement. Without any call activity nothing is pruned or copied.
		String idAttrName = "id";
		String processName = "process";
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processName);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSetAll = new HashSet<String>();
		Set<String> nodeIdSet = new HashSet<String>();
		Map<String, String> nodeCallActivityMap = new HashMap<String, String>();
		resolveCallActivity(idAttrName, newElements, nodeIdSetAll, nodeIdSet, nodeCallActivityMap);
		if (BeanUtils.isEmpty(nodeIdSet)) return;
		removeCallActivity(defId, oldDefId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap);
	}

	/**
	 * 解析流程XML，分解出所有子流程节点和所有节点ID列表
	 * @param idAttrName
	 * @param newElements
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 */
	private void resolveCallActivity(String idAttrName, List<Element> newElements, 
			Set<String> nodeIdSetAll, Set<String> nodeIdSet, Map<String, String> nodeCallActivityMap) {
		int len = newElements.size();
		Element tmpNewElement = null;
		for (int i = 0; i < len; i++) {
			tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			logger.debug("element name is <{}>,ID is <{}>.",nodeType,nodeId);
			if (StringUtil.isNotEmpty(nodeId)) {
				nodeIdSetAll.add(nodeId);
			}
			if (NodeType.CALLACTIVITY.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
				// The XML scanned here is the primary copy, so calledElement still holds the
				// source key (for example approve, not leave_CallActivity_1_approve). That is the
				// key compared with the source definition's key below.
				nodeCallActivityMap.put(nodeId, tmpNewElement.attributeValue("calledElement"));
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				int jlen = newSubElements.size();
				for (int j = 0; j < jlen; j++) {
					resolveCallActivity(idAttrName, newSubElements, nodeIdSetAll, nodeIdSet, nodeCallActivityMap);
				}
			}
		}
	}

	private void removeCallActivity(String defId, String oldDefId, Set<String> nodeIdSetAll,
			Set<String> nodeIdSet, Map<String, String> nodeCallActivityMap) {
		List<BpmDefinePo> defines = null;
		// Prune mode looks at the copies owned by defId; copy mode looks at those owned by
		// oldDefId. A missing list becomes an empty one, so call activity nodes that are new in
		// the XML still get deployed.
		if(StringUtil.isEmpty(oldDefId)){
			defines = bpmDefineRepository().findCallActivity(defId);
			if(BeanUtils.isEmpty(defines)){
				defines = new ArrayList<BpmDefinePo>();
			}
			// 删除多余节点子流程
			removeCallActivity(defId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap, defines);
		}else{
			// 保存重新发版
			defines = bpmDefineRepository().findCallActivity(oldDefId);
			if(BeanUtils.isEmpty(defines)){
				defines = new ArrayList<BpmDefinePo>();
			}
			// 重写子流程节点
			copyCallActivity(defId, nodeIdSetAll, nodeIdSet, nodeCallActivityMap, defines);
		}
	}

	/**
	 * 删除多余节点子流程并部署变更或新增的子流程
	 * @param defId
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param nodeCallActivityMap
	 * @param defines
	 */
	private void removeCallActivity(String defId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap, List<BpmDefinePo> defines) {
		for(BpmDefinePo define : defines){
			// Only copies whose parent node is still a call activity are looked at. The source
			// named by srcDefId must still exist or the call throws. If the node now calls a
			// different key, a new copy is deployed and the old copy removed. Either way the node
			// leaves the map, so the nodes left afterwards are new call activities. Example: map
			// {CA_1: approve, CA_2: review} with an existing copy for CA_1 from approve leaves
			// only CA_2, which gets deployed.
			if(nodeIdSet.contains(define.getParentNodeId())){
				// 判断原外部子流程定义是否存在
				BpmDefinePo oldCallActivityDefine = bpmDefineRepository().getByDefId(define.getSrcDefId());
				if(BeanUtils.isEmpty(oldCallActivityDefine)){
					// 原外部子流程定义【】不存在或已被删除
					throw new BaseException("原外部子流程定义【"+define.getSrcDefId()+"】不存在或已被删除！");
				}
				// The source key is compared with the node's current calledElement from the
				// primary XML; a difference means the designer pointed the node at another
				// definition.
				if(!oldCallActivityDefine.getDefKey().equals(nodeCallActivityMap.get(define.getParentNodeId()))){
					// 部署/升版新子流程
					deployNewCallActivity(defId, nodeCallActivityMap, define.getParentNodeId());
					// 删除复制的原外部子流程
					this.remove(define.getDefId());
				}
				nodeCallActivityMap.remove(define.getParentNodeId());
			}
		}

		//新增节点处理 
		Set<String> nodeSet = nodeCallActivityMap.keySet();
		// Whatever is still in the map had no existing copy, so each remaining node gets a newly
		// deployed sub-process copy.
		for(String nodeId : nodeSet){
			deployNewCallActivity(defId, nodeCallActivityMap, nodeId);
		}
	}
	/**
	 * 复制子流程到新版本流程并部署变更或新增的子流程
	 * @param defId
	 * @param nodeIdSetAll
	 * @param nodeIdSet
	 * @param nodeCallActivityMap
	 * @param defines
	 */
	private void copyCallActivity(String defId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			Map<String, String> nodeCallActivityMap, List<BpmDefinePo> defines) {
		for(BpmDefinePo define : defines){
			if(nodeIdSet.contains(define.getParentNodeId())){
				// 判断原外部子流程定义是否存在
				BpmDefinePo oldCallActivityDefine = bpmDefineRepository().getByDefId(define.getSrcDefId());
				if(BeanUtils.isEmpty(oldCallActivityDefine)){
					// 原外部子流程定义【】不存在或已被删除
					throw new BaseException("原外部子流程定义【"+define.getSrcDefId()+"】不存在或已被删除！");
				}
				// Same source key: the copy gets its XML row attached and is deployed again.
				// Because the copy is already deployed, deploy goes through cloneToMain, which
				// creates a new version of the copy and sets currentDefine to it. A changed key
				// gets a brand new copy instead.
				if(oldCallActivityDefine.getDefKey().equals(nodeCallActivityMap.get(define.getParentNodeId()))){
					// 复制子流程，并重新部署
					BpmDefineXmlPo xml = bpmDefineXmlRepository().get(define.getDefId());
					if(BeanUtils.isEmpty(xml)){
						// 外部子流程【】xml定义不存在或已被删除！
						throw new BaseException("外部子流程【"+define.getDefKey()+"】xml定义不存在或已被删除！");
					}
					define.setBpmDefineXmlPo(xml);
					this.setData(define);
					// A false result from deploy (invalid data, failed conversion or encoding
					// error) turns into an exception naming the copy's key.
					if(!this.deploy()){
						// 子流程【】发布新版失败！
						throw new BaseException("子流程【"+define.getDefKey()+"】发布新版失败！");
					}
					// After the nested cloneToMain, currentDefine holds the new version of the
					// sub-process copy, so its parent link is moved to the new parent version and
					// saved.
					if(BeanUtils.isNotEmpty(currentDefine) && currentDefine.getDefKey().equals(define.getDefKey())){
						currentDefine.setParentDefId(defId);
						this.setData(currentDefine);
						this.update();
					}
				}else{
					// 部署/升版新子流程
					deployNewCallActivity(defId, nodeCallActivityMap, define.getParentNodeId());
				}
				nodeCallActivityMap.remove(define.getParentNodeId());
			}
		}

		//新增节点处理 
		Set<String> nodeSet = nodeCallActivityMap.keySet();
		for(String nodeId : nodeSet){
			deployNewCallActivity(defId, nodeCallActivityMap, nodeId);
		}
	}

	private void deployNewCallActivity(String defId, Map<String, String> nodeCallActivityMap, String nodeId) {
		String defKey = null;
		// 获取父流程定义
		BpmDefinePo parentDefine = bpmDefineRepository().getByDefId(defId, true);
		BpmDefinePo callActivityDefine = null;
		defKey = nodeCallActivityMap.get(nodeId);
		callActivityDefine = bpmDefineRepository().getByDefKey(defKey, true);
		if(BeanUtils.isEmpty(callActivityDefine)){
			// 子流程【】不存在或已被删除！
			throw new BaseException("子流程【"+defKey+"】不存在或已被删除！");
		}
		// 更新子流程
		updateNewCallActivity(parentDefine, nodeId, defKey, callActivityDefine);
		// 对子流程单独执行部署
		this.setData(callActivityDefine);
		// 部署
		deploy();
	}
	
	/**
	 * Same scan as for reminders and form rights: a trigger flow survives only if its node is
	 * still a user or sign task. Nothing happens when the XML has no such task.
	 */
	private void updateTrigerFlows(String defId,String oldDefId,String bpmnXml){
		String idAttrName = "id";
		String processName = "process";
		Document newDoc = Dom4jUtil.loadXml(bpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processName);
		List<Element> newElements = newProcessElement.elements();
		Set<String> nodeIdSetAll = new HashSet<String>();
		Set<String> nodeIdSet = new HashSet<String>();
		resolveTrigerFlows(idAttrName, newElements, nodeIdSetAll, nodeIdSet);
		if (BeanUtils.isEmpty(nodeIdSet)) return;
		removeTrigerFlows(defId, oldDefId, nodeIdSetAll, nodeIdSet);
	}

	private void resolveTrigerFlows(String idAttrName,
			List<Element> newElements, Set<String> nodeIdSetAll,
			Set<String> nodeIdSet) {
		int len = newElements.size();
		Element tmpNewElement = null;
		for (int i = 0; i < len; i++) {
			tmpNewElement = newElements.get(i);
			String nodeId = tmpNewElement.attributeValue(idAttrName);
			String nodeType = tmpNewElement.getName();
			logger.debug("element name is <{}>,ID is <{}>.",nodeType,nodeId);
			if (StringUtil.isNotEmpty(nodeId)) {
				nodeIdSetAll.add(nodeId);
			}
			if (NodeType.USERTASK.getKey().equals(nodeType)||NodeType.SIGNTASK.getKey().equals(nodeType)) {
				nodeIdSet.add(nodeId);
				
			} else if (NodeType.SUBPROCESS.getKey().equals(nodeType)) {
				List<Element> newSubElements = tmpNewElement.elements();
				int jlen = newSubElements.size();
				for (int j = 0; j < jlen; j++) {
					resolveTrigerFlows(idAttrName, newSubElements, nodeIdSetAll, nodeIdSet);
				}
				
			}
		}
	}

	private void removeTrigerFlows(String defId, String oldDefId,
			Set<String> nodeIdSetAll, Set<String> nodeIdSet) {
		List<BpmTrigerFlowPo> trigerFlows = null;
		// Prune mode works on the trigger flows of defId; copy mode copies those of oldDefId to
		// defId.
		if(StringUtil.isEmpty(oldDefId)){
			trigerFlows = bpmTrigerFlowRepository().findByDefId(defId);
			if(BeanUtils.isEmpty(trigerFlows)){
				return;
			}
			removeTrigerFlows(nodeIdSetAll, nodeIdSet, trigerFlows);
		}else{
			bpmTrigerFlowRepository().setForUpdate();
			trigerFlows = bpmTrigerFlowRepository().findByDefId(oldDefId);
			bpmTrigerFlowRepository().removeForUpdate();
			if(BeanUtils.isEmpty(trigerFlows)){
				return ;
			}
			copyTrigerFlows(defId, nodeIdSetAll, nodeIdSet, trigerFlows);
		}
	}

	private void removeTrigerFlows(Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			List<BpmTrigerFlowPo> trigerFlows) {
		for(BpmTrigerFlowPo trigerFlow : trigerFlows){
			// A trigger on a node that is no longer a user or sign task is deleted, with its
			// cascaded data, one id at a time.
			if(nodeIdSet.contains(trigerFlow.getNodeId())){
				// 节点存在，不更新
				continue;
			}
			BpmTrigerFlow bpmTrigerFlowDomain = bpmTrigerFlowRepository().newInstance();
			bpmTrigerFlowDomain.deleteByIdsCascade(new String[]{trigerFlow.getId()});
		}
	}
	
	private void copyTrigerFlows(String defId, Set<String> nodeIdSetAll, Set<String> nodeIdSet,
			List<BpmTrigerFlowPo> trigerFlows) {
		for(BpmTrigerFlowPo trigerFlow : trigerFlows){
			// Kept triggers are saved again with their cascaded data under a fresh id and the new
			// definition id; triggers of removed nodes are not carried over.
			if(nodeIdSet.contains(trigerFlow.getNodeId())){
				// 节点存在，复制到新的流程
				trigerFlow.setId(UniqueIdUtil.getId());
				trigerFlow.setDefId(defId);
				BpmTrigerFlow bpmTrigerFlowDomain = bpmTrigerFlowRepository().newInstance(trigerFlow);
				bpmTrigerFlowDomain.saveCascade();
			}
		}
	}
	
	/**
	 * 按旧的bpmnXml合并新的bpmnXml
	 * <p>
	 * 合并原则：
	 * 若节点ID相同,且是同一类型的节点,
	 * 则按照原版本中的扩展配置、条件表达式和脚本进行配置
	 * <p>
	 * @param newBpmnXml 新的bpmnXml
	 * @param oldBpmnXml 旧的bpmnXml
	 * @return
	 *  newBpmnXml(按照oldBpmnXml更新之后)
	 */
	private String mergeBpmnXml(String newBpmnXml, String oldBpmnXml) { // NOSONAR
		// Merges node settings from the old BPMN XML into the new one, but only when both process
		// elements have the same id. Otherwise the new XML is returned unchanged apart from being
		// serialized again. The old XML must be parseable and contain a process element.
		String idAttrName = "id";
		String processName = "process";
		String conditionExpressionName = "conditionExpression";
		String extensionName = "extensionElements";
		String scriptName = "script";
		
		Document newDoc = Dom4jUtil.loadXml(newBpmnXml);
		Element newRootElement = newDoc.getRootElement();
		Element newProcessElement = newRootElement.element(processName);
		
		// Process ids are the definition keys, so a renamed key skips the merge entirely.
		String newProcessId = newProcessElement.attributeValue(idAttrName);
		
		Document oldDoc = Dom4jUtil.loadXml(oldBpmnXml);
		Element oldRootElement = oldDoc.getRootElement();
		Element oldProcessElement = oldRootElement.element(processName);
		String oldProcessId = oldProcessElement.attributeValue(idAttrName);
		//流程ID相同
		if (newProcessId.equals(oldProcessId)) {
			//生成复制节点属性
			mergeBpmnXml(idAttrName, NodeType.SUBPROCESS.getKey(), conditionExpressionName, extensionName,
					scriptName, newProcessElement, oldProcessElement);
			
		} 
		return newDoc.asXML();
	
	}

	private void mergeBpmnXml(String idAttrName, String subProcessName, String conditionExpressionName,
			String extensionName, String scriptName, Element newProcessElement, Element oldProcessElement) {
		Element newExtensionElements = null;
		Element oldExtensionElements = null;
		
		// Process-level extension elements are taken over from the old XML first. Both process
		// elements must have an extensionElements child, since copySubElement dereferences both.
		newExtensionElements = newProcessElement.element(extensionName);
		oldExtensionElements = oldProcessElement.element(extensionName);
		copySubElement(newExtensionElements, oldExtensionElements);
		
		List<Element> newElements = newProcessElement.elements();
		int len = newElements.size();
		for (int i = 0; i < len; i++) {
			
			mergeBpmnXml(idAttrName, subProcessName, conditionExpressionName, extensionName, scriptName,
					oldProcessElement, newElements, i);
		}
	}

	private void mergeBpmnXml(String idAttrName, String subProcessName, String conditionExpressionName,
			String extensionName, String scriptName, Element oldProcessElement, List<Element> newElements, int i) {
		Element tmpOldElement;
		Element tmpNewElement;
		int len;
		tmpNewElement = newElements.get(i);
		logger.debug("element name is <{}>,ID is <{}>.", tmpNewElement.getName(), tmpNewElement.attributeValue(idAttrName));
		// The old node is looked up by id within the old process, with tag argument *; it is
		// merged only if found and its tag name equals the new node's.
		tmpOldElement = BpmDefineXmlUtil.elementByID(oldProcessElement, "*", tmpNewElement.attributeValue(idAttrName));
		logger.debug("tmpOldElement is {}", tmpOldElement);
		// New nodes, and nodes whose tag changed (for example userTask to scriptTask), keep only
		// what the new XML holds.
		if (BeanUtils.isNotEmpty(tmpOldElement) && tmpNewElement.getName().equals(tmpOldElement.getName())) {
			
			if(!isSameType(tmpNewElement,tmpOldElement)){
				throw new RuntimeException("多实例节点不能与单实例节点合并，请删除节点【"+tmpNewElement.attributeValue(idAttrName)+"】重新添加需要的节点！");
			}
			
			Element newExtensionElements;
			Element oldExtensionElements;
			Element oldConditionExpression;
			List<Element> newSubElements;
			Element tmpNewScriptElement;

			// For a scriptTask, the new script text is replaced by the old trimmed script, wrapped
			// in CDATA. A blank old script is stored as the literal text null. Both nodes must
			// have a script child.
			if (NodeType.SCRIPTTASK.getKey().equalsIgnoreCase(tmpNewElement.getName())) {
				Element tmpOldScriptElement = tmpOldElement.element(scriptName);
				tmpNewScriptElement = tmpNewElement.element(scriptName);
				// 如果script中存在 <![CDATA[]]>，直接添加text会存在一层转义，导致script中xml节点被转义为文本
				tmpNewScriptElement.setText("");
				tmpNewScriptElement.addCDATA(StringUtil.isBlank(tmpOldScriptElement.getTextTrim()) ? "null" : tmpOldScriptElement.getTextTrim());
			}
			newExtensionElements = tmpNewElement.element(extensionName);
			oldExtensionElements = tmpOldElement.element(extensionName);
			// When the old node has extension elements, they replace the new node's, so the new
			// node must then have an extensionElements child too.
			if (BeanUtils.isNotEmpty(oldExtensionElements))
				copySubElement(newExtensionElements, oldExtensionElements);
			oldConditionExpression = tmpOldElement.element(conditionExpressionName);
			// The old condition expression is detached from the old document and appended to the
			// new node, which is how conditions on sequence flows survive a redraw.
			if (BeanUtils.isNotEmpty(oldConditionExpression)){
				oldConditionExpression.setParent(null);
				tmpNewElement.add(oldConditionExpression);
			}
					
			// Children of a subProcess are merged recursively, each looked up against the same old
			// process element.
			if (subProcessName.equals(tmpNewElement.getQName().getName())) {
				newSubElements = tmpNewElement.elements();
				len = newSubElements.size();
				for (int j = 0; j < len; j++) {
					mergeBpmnXml(idAttrName, subProcessName, conditionExpressionName, extensionName, scriptName, oldProcessElement,
							newSubElements, j);
				}

			}
		}
	}
	
	/**
	 * 两个节点是否同为多实例或单实例
	 * @param tmpNewElement
	 * @param tmpOldElement
	 * @return
	 */
	private boolean isSameType(Element tmpNewElement, Element tmpOldElement) {
		String multiName = "multiInstanceLoopCharacteristics";
		Element multiElemNew = tmpNewElement.element(multiName);
		Element multiElemOld = tmpOldElement.element(multiName);
		
		// True when both nodes have a multiInstanceLoopCharacteristics child or neither does; a
		// single-instance node with a multi-instance counterpart yields false and stops the merge
		// with an exception.
		if((BeanUtils.isEmpty(multiElemNew)&&BeanUtils.isEmpty(multiElemOld))||(BeanUtils.isNotEmpty(multiElemNew)&&BeanUtils.isNotEmpty(multiElemOld))){
			return true;
		}
		return false;
	}

	/**
	 * 删除 newElement 的所有子节点并且复制oldElement所有的子节点到newElement
	 * @param newElement
	 * @param oldElement
	 */
	private void copySubElement(Element newElement, Element oldElement) {
		// Removes the child elements that newElement had at the start, then moves every child of
		// oldElement into it. Children are detached with setParent(null) before add, so the old
		// document loses them; it is only a parsed copy discarded after the merge.
		List<Element> newElementSub = newElement.elements();
		int len = newElementSub.size();
		for (int i = 0; i < len; i++) {
			newElement.remove(newElementSub.get(i));
		}
		// The old children are captured as a list before they are moved.
		List<Element> oldElementSub = oldElement.elements();
		Element sub = null;
		
	
		int oldLen = oldElementSub.size();
		for (int i = 0; i < oldLen; i++) {
			sub = oldElementSub.get(i);
			sub.setParent(null);
			newElement.add(sub);
		}
	}
	
	/**
	 * 从另存为/历史版本升级到最新版本
	 * <p>
	 * 复制旧的版本，保存流程定义和定义XML
	 * 更新流程的基础属性 ， 更新流程的提示/触发流程/表单权限/外部子流程等信息
	 */
	private BpmDefinePo cloneToMain() {
		// Creates a new main version from the held data, which deploy has already filled with the
		// new engine ids and both XML copies. Returns null, with nothing saved, if cloning fails.
		BpmDefinePo bpmDefine = this.getData();
		// 复制流程定义
		BpmDefinePo newBpmDefine = null;
		try {
			newBpmDefine = bpmDefine.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		// The id of the held data is the version being replaced; its stored BPMN XML is the basis
		// for the node merge and its related data is copied below.
		String oldDefId = this.getId();
		BpmDefineXmlPo oldBpmnXmlPo = bpmDefineXmlRepository().get(oldDefId);
		// The primary XML from deploy has only had its plugins merged; the node settings merge
		// against the stored XML happens here. The merged result then becomes the new primary
		// copy.
		String oldBpmnXml = oldBpmnXmlPo.getBpmnXml();
		// 没有备份前，合并xml
		String bpmnXml = mergeBpmnXml(bpmDefine.getPrimaryBpmnXml(), oldBpmnXml);
		String primaryBpmnXml = new String(bpmnXml);
		// 调用CallActivity 外部子流程时，defKey变更后需要重新设置引用
		bpmnXml = replaceBpmnXmlCallActCalledElement(newBpmDefine, bpmnXml);
		newBpmDefine.setBpmnXml(bpmnXml);
		// 设置新的ID
		newBpmDefine.setDefId(UniqueIdUtil.getId());

		newBpmDefine.setIsMain("Y");
		// 设置版本号
		Integer maxVersion = bpmDefineRepository().getMaxVersion(bpmDefine.getDefKey());
		// The version number is taken as returned by getMaxVersion for the key.
		newBpmDefine.setVersion(maxVersion);

		this.setData(newBpmDefine);
		// The clone gets a fresh defId before create, so the old version's rows stay as they were.
		this.create();

		// The old id is evicted before and again after updateData, so no cached copy of the old
		// version outlives the switch of main version.
		this.evict(oldDefId);

		// 更新主流程版本
		this.updateMainVersion(newBpmDefine.getDefId());

		// 更新数据
		currentDefine = newBpmDefine;
		// currentDefine must be set before updateData, because copyCallActivity compares it with
		// sub-process copies; nested deploys replace it with their own new versions.
		updateData(newBpmDefine.getDefId(), oldDefId,  primaryBpmnXml);
		
		this.evict(oldDefId);
		return newBpmDefine;
	}
	
	/**
	 * 替换外部子流程KEY：defKey => newDefKey
	 * @param define
	 * @param bpmnXml
	 */
	private String replaceBpmnXmlCallActCalledElement(IBpmDefine define, String bpmnXml) {
		// Rewrites calledElement of every call activity directly under process to the key of the
		// per-parent copy. Each call activity must name a non-blank key of an existing definition,
		// or the call throws. Example: parent key leave, node CallActivity_1, calledElement
		// approve becomes leave_CallActivity_1_approve, the key updateNewCallActivity gives the
		// copy.
		Document doc = Dom4jUtil.loadXml(bpmnXml);
		Element rootElement = doc.getRootElement();
		Element processElement = rootElement.element("process");
		List<Element> callActivitys = processElement.elements("callActivity");
		if(BeanUtils.isNotEmpty(callActivitys)){
			String callActivityDefKey;
			BpmDefinePo callActivityBpmDefine;
			String newCallActivityDefKey;
			for(Element callActivity : callActivitys){
				callActivityDefKey = callActivity.attributeValue("calledElement");
				// An unbound call activity stops the save with an error rather than deploying XML
				// that references nothing.
				if(StringUtil.isBlank(callActivityDefKey)){
					throw new BaseException("请绑定子流程！");
				}
				callActivityBpmDefine = bpmDefineRepository().getByDefKey(callActivityDefKey, true);
				if(BeanUtils.isEmpty(callActivityBpmDefine)){
					// 子流程【】不存在或已被删除！
					throw new BaseException("子流程【"+callActivityDefKey+"】不存在或已被删除！");
				}
				// The node id in the key ties each copy to one call activity of one parent, so two
				// nodes calling the same definition get separate copies.
				newCallActivityDefKey = define.getDefKey() + "_" + callActivity.attributeValue("id") + "_"+callActivityDefKey;
				callActivity.remove(callActivity.attribute("calledElement"));
				callActivity.addAttribute("calledElement", newCallActivityDefKey);
			}
		}
		return doc.asXML();
	}
	
	/**
	 * 删除Activiti实例
	 * @param defId
	 */
	private void removeActvitiByDefId(String defId){
		// Deletes the engine's byte arrays, deployment and process definition tied to defId, in
		// that order.
		bpmDefineDao().delActByteArrayByDefId(defId);
		bpmDefineDao().delActDeployByDefId(defId);
		bpmDefineDao().delActDefByDefId(defId);
	}

	/**
	 * 更新流程状态
	 * <p>
	 * 草稿状态流程发布/流程状态产生变化时更新流程实例的状态
	 *
	 * @param oldStatus
	 */
	private void updateBpmDefineStatus(String oldStatus) {
		BpmDefinePo bpmDefine = this.getData();
		String status = bpmDefine.getStatus();
		// A draft switched to deploy is deployed now. Its stored row has no engine definition id,
		// so deploy takes the draft branch and promotes it in place.
		if ("draft".equalsIgnoreCase(oldStatus) && "deploy".equalsIgnoreCase(status)) {
			deploy();
		}
		// Example: old status draft, new status deploy deploys the definition and then marks its
		// instances as not forbidden. Old status deploy, new status forbidden_instance marks them
		// forbidden. An unchanged status changes no instance.
		BpmInst bpmInstDomain = bpmInstRepository().newInstance();
		// 草稿或禁用发布时更新流程实例表的禁用状态
		if (!status.equalsIgnoreCase(oldStatus) && "deploy".equalsIgnoreCase(status)) {
			bpmInstDomain.updForbiddenByDefKey(bpmDefine.getDefKey(), IBpmProcInst.FORBIDDEN_NO);
		}

		// 发布转禁用时更新流程实例表的禁用状态
		if (!status.equalsIgnoreCase(oldStatus) && "forbidden_instance".equalsIgnoreCase(status)) {
			// Instances are updated by definition key, so every version's instances follow the
			// status.
			bpmInstDomain.updForbiddenByDefKey(bpmDefine.getDefKey(), IBpmProcInst.FORBIDDEN_YES);
		}
	}
	
	/**
	 * 更新bpmn xml中的自定义属性
	 * @param newBpmnXml
	 * @param oldBpmnXml
	 * @return
	 */
	private String updateBpmnXmlPlugins(String newBpmnXml, String oldBpmnXml) {
		// With no previous BPMN XML there is nothing to carry over, so the new XML is returned as
		// it is.
		if(StringUtil.isEmpty(oldBpmnXml)){
			return newBpmnXml;
		}
		// The transformer gets the old XML first and the new one second, and returns the XML that
		// deploy and update carry on with.
		return defXmlTransForm().transform(oldBpmnXml, newBpmnXml);
	}
	
	/**
	 * 将流程定义转换为流程引擎XML
	 * @return
	 */
	private String convertBpmnXmlByDesignFile(IBpmDefine bpmDefine){
		String bpmnXml = "";
		try {
			DefTransform trans = natProDefineService().getDefTransform();
			// Any exception from the converter is printed and swallowed, leaving the empty string.
			// deploy and update treat empty as failure; saveDraft stores it.
			bpmnXml = trans.convert(bpmDefine.getDefKey(), bpmDefine.getName(), bpmDefine.getDefXml());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bpmnXml;
	}
	
	/**
	 * 流程实体不能为空，流程名称不能为空，流程Key不能为空，XML定义不能为空
	 * @param bpmDefine
	 * @return
	 */
	private boolean isAvailable(IBpmDefine bpmDefine){
		// A definition is usable only if it exists and has a non-empty name, key and designer XML;
		// deploy and update return false otherwise.
		if(bpmDefine== null 
				|| StringUtil.isEmpty(bpmDefine.getName())
				|| StringUtil.isEmpty(bpmDefine.getDefKey())
				|| StringUtil.isEmpty(bpmDefine.getDefXml())){
			return false;
		}
		return true;
	}

	/**
	 * 流程批量导入
	 * @param unZipFilePath
	 * @param curUserId
	 */
	public void importBpm(String unZipFilePath, String curUserId) {
		// Walks the unpacked directory recursively and imports every plain file. A file that is
		// not XML throws and ends the walk, while files already imported stay saved. A path that
		// cannot be listed returns without doing anything.
		File dir = new File(unZipFilePath);
		File[] files = dir.listFiles();
		if (files == null) {
	      return;
	    }
		for (int i = 0; i < files.length; i++) {
			// Subdirectories are imported with the same user id, so nesting depth does not matter.
			if (files[i].isDirectory()) {
				importBpm(files[i].getAbsolutePath(), curUserId);
			} else {
				importBpmFile(files[i], curUserId);
			}
		}
	}

	/**
	 * 导入单一流程
	 * @param file 流程定义文件
	 * @param curUserId
	 */
	private void importBpmFile(File file, String curUserId) {
		String fileName = file.getName();
		// Only the text after the last dot counts, compared case-insensitively with the XML format
		// value; a name without a dot or with another suffix throws.
		String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
		if (StringUtil.isNotEmpty(fileSuffix)) {
			if (DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
				String filePath = file.getAbsolutePath();
				String xmlStr = FileUtil.readFile(filePath);
				BpmDefinePo bpmDef = bpmDefineRepository().parse(xmlStr, DataFormat.XML);
				logger.debug(xmlStr);
				importBpm(bpmDef, curUserId);
				return ;
			}
		}
		throw new BaseException("文件格式不正确！");
	}

	/**
	 * 导入单一流程
	 * @param bpmDef
	 * @param curUserId
	 */
	private void importBpm(BpmDefinePo bpmDef, String curUserId) {
		// Imports one parsed definition: it stamps the current business object version into the
		// BPMN XML, deploys to the engine, assigns a new id and version, imports reminders,
		// trigger flows and rights, and saves the definition as main. The BPMN XML must have a
		// process element with extensionElements.
		if (BeanUtils.isEmpty(bpmDef)) {
			return;
		}
		
		String boCode = "";
		// Without a boDefine element the definition is saved with an empty business object code
		// and version 1.
		int boVersion = 1;
		// 设置为最新boVerson
	    Document doc = Dom4jUtil.loadXml(bpmDef.getBpmnXml());
	    Element root = doc.getRootElement();
	    Element process = root.element("process");
	    Element extensionElements = process.element("extensionElements");
        Element boDefine = extensionElements.element("boDefine");
        // The business object is looked up by the key in boDefine. A failed call or a missing
        // object throws, and its current version overwrites the version attribute in the XML
        // before saving.
        if(BeanUtils.isNotEmpty(boDefine)){
        	boCode = Dom4jUtil.getString(boDefine, "key");
        	IBoDefService boDefService = AppUtil.getBean(IBoDefService.class);
			APIResult<BoDefPo> boResult = boDefService.getByCode(boCode);
			if (boResult.isFailed())
				throw new BaseException(boResult.getCause());
			Assert.notNull(boResult.getData(), "业务对象【{}】不存在！", boCode);
			BoDefPo boDefPo = boResult.getData();
			boVersion = boDefPo.getVersion();
			
        	// addAttribute replaces an existing version attribute, so the XML always carries the
        	// version of the object found now.
        	boDefine.addAttribute("version", boVersion+"");
	        
	        bpmDef.setBpmnXml(doc.asXML());
        }
        
        // Deployment runs before the new id is assigned, and uses the XML with the business object
        // version just stamped in.
        this.reDeploy(bpmDef);
        
        // A fresh id is used, so the import never reuses the exported row's id. Reminders and
        // trigger flows are attached to this new id.
        String defId = UniqueIdUtil.getId();
        bpmDef.setDefId(defId);
        this.setVersion(bpmDef);
        this.importReminder(bpmDef, defId);
        this.importTrigerFlow(bpmDef, defId);
        this.importRights(bpmDef);
        bpmDef.setUpdateBy(curUserId);
        bpmDef.setUpdateTime(new Date());
        bpmDef.setBoCode(boCode);
        bpmDef.setBoVersion(boVersion);
		this.setData(bpmDef);
		this.create();
		this.updateMainVersion(bpmDef.getDefId());
	}
	
	/**
	 * 设置版本
	 * @param bpmDef
	 */
	private void setVersion(BpmDefinePo bpmDef) {
		// 设置主版本
		bpmDef.setIsMain("Y");
		// Drafts keep the version from the export; anything else takes the number getMaxVersion
		// returns for the key.
		if (!"draft".equals(bpmDef.getStatus())) {
			// 发布版本号升级
			// 设置版本号
			Integer maxVersion = bpmDefineRepository().getMaxVersion(bpmDef.getDefKey());
			bpmDef.setVersion(maxVersion);
		}
	}
	
	/**
	 * 重新部署
	 * @param bpmDef
	 */
	private void reDeploy(BpmDefinePo bpmDef) {
		// 部署流程
		String deployId = null;
		String bpmnDefId = null;
		// Deploys the imported BPMN XML and records the new deployment and definition ids on the
		// po.
		try {
			// 部署到流程引擎
			deployId = natProDefineService().deploy("", bpmDef.getName(), bpmDef.getBpmnXml());
			bpmnDefId = natProDefineService().getProcessDefinitionIdByDeployId(deployId);
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure the po keeps whatever engine ids came with the export, and
			// the import continues.
			return;
		}
		bpmDef.setBpmnDefId(bpmnDefId);
		bpmDef.setBpmnDeployId(deployId);
	}
	
	/**
	 * 导入流程权限
	 * @param bpmDef
	 */
	private void importRights(BpmDefinePo bpmDef) {
		// 导入流程权限
        List<BpmAuthPo> auths = bpmDef.getAuths();
        if (BeanUtils.isNotEmpty(auths)) {
        	String rightJson = null;
        	String authDefJson = null;
        	BpmAuth bpmAuth = null;
        	for (BpmAuthPo auth : auths) {
        		// The id is cleared before save. The rights owner list is serialized by the
        		// repository and the rights definition list by Jackson into the string fields.
        		auth.setId(null);
        		rightJson = bpmAuthRepository().toRightsOwnerJson(auth.getRightsOwnerList());
        		auth.setRightsOwner(rightJson);
        		authDefJson = JacksonUtil.toJsonString(auth.getRightsDefList());
        		auth.setRightsDef(authDefJson);
        		bpmAuth = bpmAuthRepository().newInstance(auth);
        		bpmAuth.save();
        	}
        }
	}

	/**
	 * 导入流程提醒
	 * @param bpmDef
	 * @param defId
	 */
	private void importReminder(BpmDefinePo bpmDef, String defId) {
        // 导入流程提醒
        List<BpmTaskReminderPo> reminders = bpmDef.getReminders();
        if (BeanUtils.isNotEmpty(reminders)) {
        	BpmTaskReminder bpmTaskReminder = null;
        	BpmTaskSupervise bpmTaskSupervise = null;
        	BpmTaskSuperviseUser bpmTaskSuperviseUser = null;
        	for (BpmTaskReminderPo reminder : reminders) {
        		// Each reminder is saved under the new definition id. Its id is read back right
        		// after save to link the supervise row, so the code depends on save filling the id
        		// into the po.
        		reminder.setId(null);
        		reminder.setProcDefId(defId);
        		bpmTaskReminder = bpmTaskReminderRepository().newInstance(reminder);
        		bpmTaskReminder.save();
        		
        		// The supervise row is saved with the reminder id, and then its users are saved
        		// with the supervise id.
        		if (BeanUtils.isNotEmpty(reminder.getSupervise())) {
        			BpmTaskSupervisePo supervisePo = reminder.getSupervise();
                	supervisePo.setReminderId(reminder.getId());
                	bpmTaskSupervise = bpmTaskSuperviseRepository().newInstance(supervisePo);
        			bpmTaskSupervise.save();
        			List<BpmTaskSuperviseUserPo> userList = reminder.getSupervise().getBpmTaskSuperviseUserList();
        			if (BeanUtils.isNotEmpty(userList)) {
        				List<ExtractUserVo> list = new ArrayList<ExtractUserVo>();
        				ExtractUserVo vo =null;
        				for (BpmTaskSuperviseUserPo userPo : userList) {
							 vo = new ExtractUserVo();
							 vo.setType(userPo.getPartyType());
							 vo.setKeyStr(userPo.getPartyAlias());
							 list.add(vo);
						}
        				IPartyEntityService partyEntityService = AppUtil.getBean(IPartyEntityService.class);
        				// The aliases of all users are resolved to party ids in one call. Results
        				// are matched to users by position, so the service must return one id per
        				// alias in the same order; a failed call throws with its cause.
        				APIResult<List<String>> result = partyEntityService.transAlias2Id(list);
        				List<String> partyIds = new ArrayList<String>();
        				if(result.isSuccess()){
        					partyIds = result.getData();
        					bpmTaskSuperviseUser = bpmTaskSuperviseUserRepository().newInstance();
                			BpmTaskSuperviseUserPo userPo;
                    		for (int i = 0; i < userList.size(); i++) {
    							userPo = userList.get(i);
    							userPo.setSuperviseId(supervisePo.getId());
    							userPo.setPartyId(partyIds.get(i));
    							bpmTaskSuperviseUser.setData(userPo);
    							bpmTaskSuperviseUser.save();
    		            	}
        				}else{
        					throw new BaseException(result.getCause());
        				}
        				 
                	}
				}
        	}
        }
	}
	
	/**
	 * 导入触发流程
	 * @param bpmDef
	 * @param defId
	 */
	private void importTrigerFlow(BpmDefinePo bpmDef, String defId){
        List<BpmTrigerFlowPo> trigerFlows = bpmDef.getTrigerFlows();
        if(BeanUtils.isNotEmpty(trigerFlows)){
        	for(BpmTrigerFlowPo trigerFlow : trigerFlows){
        		// Ids are cleared and the new definition id set, and then each trigger is saved
        		// with its cascaded data.
        		trigerFlow.setId(null);
        		trigerFlow.setDefId(defId);
        		BpmTrigerFlow bpmTrigerFlowDomain = bpmTrigerFlowRepository().newInstance(trigerFlow);
        		bpmTrigerFlowDomain.saveCascade();
        	}
        }
	}
	
	/**
	 * 保存流程配置:包括表单权限、提醒、触发流程、外部子流程、流程基础信息和xml
	 * @param defId 
	 * @param data
	 */
	public void saveSetting(String defId, String data){
		// Applies designer settings JSON to a saved definition. The new BPMN XML is built first.
		// Then form rights, reminders, trigger flows and the settings of each call activity's
		// sub-process copy (by calling saveSetting recursively) are saved; the definition and its
		// XML come last, followed by cache clearing.
		String bpmnXml = BpmDefineXmlUtil.getNewXml(defId, data);
		// 1. 保存流程表单权限
		this.saveFormRights(defId, data, DataStatus.DEFAULT.getValue());
		// 2. 读取提醒设置信息
		this.saveReminders(defId, data, DataStatus.DEFAULT.getValue());
		// 3. 触发流程
		this.saveTrigerFlows(defId, data, DataStatus.DEFAULT.getValue());
		// 4. 更新外部子流程信息
		
		this.updateCallActivityData(defId, data, DataStatus.DEFAULT.getValue());
		
		// 5. 更新流程定义
		this.updateDefinition(defId, data, bpmnXml, DataStatus.DEFAULT.getValue());
		
		// 保存成功后清除缓存
		bpmDefineReader().cleanCache(defId);

	}

	private void updateDefinition(String defId, String data, String bpmnXml, String dataStatus) {
		// Only the main version may be edited through settings; a non-main row means a newer
		// version exists and the save is rejected.
		BpmDefinePo oldBpmDefinePo = bpmDefineRepository().get(defId);
		// The isMain value must be non-null for this check.
		if (!oldBpmDefinePo.getIsMain().equals("Y")) {
			throw new BaseException("流程设计已被修改！");
		}
		// 1. 更新流程状态和测试/运行状态
		this.updateStatusTestStatus(defId, data);
		
		//	2. 更新业务对象等
		this.updateBoInfo(defId, data);
		
		// 3. 更新其他信息(描述等)
		this.updateOtherInfo(defId, data);

		// 4. 更新流程图信息
		this.updateBpmnXml(defId, bpmnXml);
		
	}

	/**
	 * 更新外部子流程信息（保存外部子流程的流程配置）
	 * @param parentDefId
	 * @param data
	 * @param dataStatus 
	 */
	private void updateCallActivityData(String parentDefId, String data, String dataStatus) {
		// Each call activity node in the settings must already have a sub-process copy under this
		// parent and node id. Its nested settings are saved to that copy through saveSetting,
		// which recurses for its own call activities.
		BpmDefineSetting setting = JacksonBpmDefineSettinglBuilder.build(data);
		if(BeanUtils.isNotEmpty(setting.getNodes())){
			List<BpmDefineNode> nodes = setting.getNodes();
			BpmDefinePo callActivityDefine = null;
			for(BpmDefineNode node : nodes){
				if (NodeType.CALLACTIVITY.getKey().equalsIgnoreCase(node.getNodeType())) {
					bpmDefineRepository().setForUpdate();
					// The third argument is passed as null.
					callActivityDefine = bpmDefineRepository().getCallActivity(parentDefId, node.getId(), null);
					bpmDefineRepository().removeForUpdate();
					if (BeanUtils.isEmpty(callActivityDefine)) {
						// 子流程定义【】不存在或已删除！
						throw new BaseException("子流程定义【"+node.getId()+"】不存在或已删除！");
					}
					logger.debug("node {}'s flow {}'s setting ==> {}",node.getId(), node.getCallActivity().getFlowKey(), node.getCallActivity().getSetting());
					this.saveSetting(callActivityDefine.getDefId(), node.getCallActivity().getSetting());
				}
			}
		}
	}

	/**
	 * 根据流程设计数据更新其他信息(描述等)
	 * @param defId
	 * @param data
	 */
	private void updateOtherInfo(String defId, String data) {
		
		// Reloads the row, takes the description attribute from the global settings and saves.
		// When the attribute list is empty nothing changes; when only the description is missing,
		// getAttrValue returns null and the description is cleared.
		bpmDefineRepository().setForUpdate();
		BpmDefinePo po = bpmDefineRepository().get(defId);
		bpmDefineRepository().removeForUpdate();
		if(BeanUtils.isEmpty(po)){
			return;
		}
		BpmDefineSetting setting = JacksonBpmDefineSettinglBuilder.build(data);
		List<Attribute> attrs = setting.getGlobal().getAttributes();
		if(BeanUtils.isEmpty(attrs)){
			return;
		}
		// Each of the three update steps reloads the row, so each saves on top of the previous
		// step's changes.
		po.setDesc(getAttrValue(attrs, "description"));
		
		this.setData(po);
		this.update();
	}

	/**
	 * 根据流程设计数据更新业务对象信息
	 * @param defId
	 * @param data
	 */
	private void updateBoInfo(String defId, String data) {
		
		// Copies the business object key and version from the global settings onto the row;
		// without a business object in the settings nothing changes.
		bpmDefineRepository().setForUpdate();
		BpmDefinePo po = bpmDefineRepository().get(defId);
		bpmDefineRepository().removeForUpdate();
		if(BeanUtils.isEmpty(po)){
			return;
		}
		BpmDefineSetting setting = JacksonBpmDefineSettinglBuilder.build(data);
		ProcBoDefine boDefine = setting.getGlobal().getBo();
		if(BeanUtils.isEmpty(boDefine)){
			return;
		}
		po.setBoCode(boDefine.getKey());
		po.setBoVersion(boDefine.getVersion());
		
		this.setData(po);
		this.update();
		
	}

	/**
	 * 根据流程设计数据更新流程状态和测试/运行状态
	 * @param defId
	 * @param data
	 */
	private void updateStatusTestStatus(String defId, String data) {
		
		// The test status is always overwritten (test when absent). The status is only filled in
		// when blank (deploy when absent), so settings never change the status of a definition
		// that already has one.
		bpmDefineRepository().setForUpdate();
		BpmDefinePo po = bpmDefineRepository().get(defId);
		bpmDefineRepository().removeForUpdate();
		if(BeanUtils.isEmpty(po)){
			return;
		}
		BpmDefineSetting setting = JacksonBpmDefineSettinglBuilder.build(data);
		List<Attribute> attrs = setting.getGlobal().getAttributes();
		if(BeanUtils.isEmpty(attrs)){
			return;
		}
		// getAttrValue supplies the defaults, so a settings JSON without testStatus resets a run
		// definition back to test.
		po.setTestStatus(getAttrValue(attrs, "testStatus"));
		if(StringUtil.isBlank(po.getStatus())){
			po.setStatus(getAttrValue(attrs, "status"));
		}
		
		this.setData(po);
		this.update();
	}

	/**
	 * 获取需要的属性
	 * @param attrs
	 * @param key
	 * @return
	 */
	private String getAttrValue(List<Attribute> attrs, String key) {
		// Returns the value of the first attribute with the exact name. A missing testStatus gives
		// test, a missing status gives deploy, and any other missing key gives null.
		for(Attribute attr : attrs){
			if(key.equals(attr.getName())){
				return attr.getValue();
			}
		}
		if("testStatus".equals(key)){
			return "test";
		}
		if("status".equals(key)){
			return "deploy";
		}
		return null;
	}

	/**
	 * 保存表单权限
	 * @param defId
	 * @param data
	 * @param dataStatus 
	 */
	private void saveFormRights(String defId, String data, String dataStatus) {
		// Three scopes are saved: flow level from the global form, instance level from the
		// instance form, and node level from each node's form. All share a null node id except the
		// node scope.
		BpmDefineSetting setting = JacksonBpmDefineSettinglBuilder.build(data);
		//保存流程级别权限
		IForm frm = null;
		if(BeanUtils.isNotEmpty(setting.getGlobal())&&BeanUtils.isNotEmpty(setting.getGlobal().getGlobalForm())){
			frm = setting.getGlobal().getGlobalForm();
			this.saveFormRights(defId, null, "flow", frm);
		}
		//保存实例级别权限
		if(BeanUtils.isNotEmpty(setting.getGlobal())&&BeanUtils.isNotEmpty(setting.getGlobal().getInstForm())){
			frm = setting.getGlobal().getInstForm();
			this.saveFormRights(defId, null, "inst", frm);
		}
		//保存各个节点权限
		if(BeanUtils.isNotEmpty(setting.getNodes())){
			List<BpmDefineNode> nodes = setting.getNodes();
			for(BpmDefineNode node : nodes){
				// A node without a form has its node-level rights reset and deleted, so removing a
				// form in the designer also removes its rights.
				if(BeanUtils.isEmpty(node.getForm())){
					this.removeFormRights(defId, node.getId(), "node");
					continue;
				}
				
				frm = node.getForm();
				this.saveFormRights(defId, node.getId(), "node", frm);
				
			}
		}
	}

	private void saveFormRights(String defId, String nodeId, String rightsType,IForm frm) {
		// Existing rights for the scope are always reset and deleted first. New rights are saved
		// only when the edit form rights text is valid JSON, so any other text leaves the scope
		// with no rights.
		this.removeFormRights(defId, nodeId, rightsType);
		String formRights = frm.getEditFormRights();
		logger.debug("{} formRights ==> {}",rightsType,formRights);
		// The permission is pushed to the form rights service before the local row is inserted;
		// both hold the same JSON.
		if(JacksonUtil.isJson(formRights)){
			formRightsMgrService().saveFlowPermission(new PermissionVo(formRights));

			BpmFormRightsPo po = new BpmFormRightsPo();
			po.setProcDefId(defId);
			po.setNodeId(nodeId);
			po.setRightsType(rightsType);
			po.setPermission(formRights);

			BpmFormRights bpmFormRights = bpmFormRightsRepository().newInstance(po);
			bpmFormRights.create();
		}
	}

	private void removeFormRights(String defId, String nodeId, String rightsType) {
		
		// Asks the form rights service to reset permissions identified by a small JSON key, then
		// deletes the local rows for the definition, node and type. A null node id or type is
		// passed straight through, as remove does for all scopes.
		String formRights = getPrimaryPermission(defId, nodeId, rightsType);
		//重置表单权限
		formRightsMgrService().resetFlowPermission(new PermissionVo(formRights));
		
		
		BpmFormRights bpmFormRights = bpmFormRightsRepository().newInstance();
		bpmFormRights.deleteByProcNodeId(defId, nodeId, rightsType);
	}

	/**
	 * 获取原表单权限
	 * @param defId
	 * @param nodeId
	 * @param rightsType
	 * @return
	 */
	private String getPrimaryPermission(String defId, String nodeId, String rightsType) {
		logger.debug("{} formRights {}",defId,nodeId);
		
		// Builds the key JSON with flowKey set to the definition key, parentFlowKey null, nodeId
		// and rightsScope. Example: flowKey leave, nodeId UserTask_1, rightsScope node. The
		// definition must exist, since its key is read directly.
		BpmDefinePo definePo = bpmDefineRepository().get(defId);
		
		Map<String,Object> permissionMap = new HashMap<String,Object>();
		permissionMap.put("flowKey", definePo.getDefKey());
		permissionMap.put("parentFlowKey", null);
		permissionMap.put("nodeId", nodeId);
		permissionMap.put("rightsScope", rightsType);
		
		return JacksonUtil.toJsonString(permissionMap);
	}

	/**
	 * 保存任务提醒
	 * @param defId
	 * @param data
	 * @param dataStatus 
	 */
	private void saveReminders(String defId, String data, String dataStatus) {
		BpmDefineSetting setting = JacksonBpmDefineSettinglBuilder.build(data);
		// Settings without nodes leave existing reminders as they are; otherwise the reminder
		// domain saves them against the node list.
		if(BeanUtils.isEmpty(setting.getNodes())){
			return;
		}
		BpmTaskReminder bpmTaskReminder = bpmTaskReminderRepository().newInstance();
		bpmTaskReminder.save(defId, setting.getNodes());
	}

	/**
	 * 保存触发流程
	 * @param defId
	 * @param data
	 * @param dataStatus 
	 */
	private void saveTrigerFlows(String defId, String data, String dataStatus) {
		BpmDefineSetting setting = JacksonBpmDefineSettinglBuilder.build(data);
		// Same as reminders: no nodes, no change; otherwise the trigger flow domain saves them
		// from the node list.
		if(BeanUtils.isEmpty(setting.getNodes())){
			return;
		}
		BpmTrigerFlow bpmTrigerFlow = bpmTrigerFlowRepository().newInstance();
		bpmTrigerFlow.save(defId, setting.getNodes());
	}

	/**
	 * 流程另存为
	 * @param oldDefId 原始流程ID
	 * @param newDefKey 新流程KEY
	 * @param uid 当前用户ID
	 * @param parentDefId 父流程ID,父流程为有效流程时使用,其他情况null
	 * @param srcDefId 当前流程原始流程ID,相较原流程升版使用,其他情况null
	 */
	public void copy(String oldDefId,String newDefKey,String uid,String parentDefId,String srcDefId){
		// 1. 数据校验
		BpmDefinePo bpmDefinePo = this.validation(oldDefId, newDefKey);
		// The key read next must be taken before copyBpmDefine, which overwrites the key and id on
		// the loaded po. The old id stays valid for the copy steps that follow.
		String newDefId = UniqueIdUtil.getId();
		//更新defKey defXml bpmnXML
		String oldDefKey = bpmDefinePo.getDefKey();
		// 2. 保存流程定义的po
		this.copyBpmDefine(newDefKey, bpmDefinePo, newDefId, oldDefKey, uid, parentDefId, srcDefId);
		// 3. 拷贝提醒信息
		this.copyReminder(oldDefId, newDefId);
		// 4. 拷贝触发流程
		this.copyTrigerFlow(oldDefId, newDefId);
		// 5. 拷贝表单权限
		this.copyFormRights(oldDefId, newDefKey, newDefId, oldDefKey);
		// 6. 拷贝外部子流程（递归调用）
		this.copyCallActivity(oldDefId, newDefKey, newDefId, oldDefKey, uid);
		
	}

	/**
	 * 递归拷贝外部子流程
	 * @param oldDefId
	 * @param newDefKey
	 * @param newDefId
	 * @param oldDefKey
	 * @param uid
	 */
	private void copyCallActivity(String oldDefId, String newDefKey, String newDefId, String oldDefKey, String uid) {
		// Each sub-process copy of the old definition is copied in turn, under the new parent and
		// with the old key replaced inside its key. Example: leave_CA_1_approve with new key
		// leave2 becomes leave2_CA_1_approve. Since this goes through copy, copies of copies
		// follow.
		List<BpmDefinePo> defines = bpmDefineRepository().findCallActivity(oldDefId);
		if(BeanUtils.isEmpty(defines)){
			return;
		}
		for(BpmDefinePo define : defines){
			// srcDefId is null here, so the child copy keeps the srcDefId it already had.
			this.copy(define.getDefId(), define.getDefKey().replace(oldDefKey, newDefKey), uid, newDefId, null);
		}
		
	}

	/**
	 * 拷贝表单权限
	 * @param oldDefId
	 * @param newDefKey
	 * @param newDefId
	 * @param oldDefKey
	 */
	private void copyFormRights(String oldDefId, String newDefKey, String newDefId, String oldDefKey) {
		// Permissions held by the form rights service are copied by flow key first; the local rows
		// follow.
		BpmFormPermissionVo vo = new BpmFormPermissionVo(oldDefKey, newDefKey);
		formRightsMgrService().copyPermissionByFlowKey(vo);

		// Local rows are re-inserted with a null id under the new definition id; node ids are kept
		// as they are.
		bpmFormRightsRepository().setForUpdate();
		List<BpmFormRightsPo> formRights = bpmFormRightsRepository().findByDefId(oldDefId);
		bpmFormRightsRepository().removeForUpdate();
		if(BeanUtils.isNotEmpty(formRights)){
			BpmFormRights bpmFormRights = null;
			for(BpmFormRightsPo formRight : formRights){
				formRight.setId(null);
				formRight.setProcDefId(newDefId);
				bpmFormRights = bpmFormRightsRepository().newInstance(formRight);
				bpmFormRights.create();
			}
		}
	}

	/**
	 * 拷贝提醒配置信息
	 * @param oldDefId
	 * @param newDefId
	 */
	private void copyReminder(String oldDefId, String newDefId) {
		bpmTaskReminderRepository().setForUpdate();
		List<BpmTaskReminderPo> reminders = bpmTaskReminderRepository().findByDefId(oldDefId);
		bpmTaskReminderRepository().removeForUpdate();
		if(BeanUtils.isEmpty(reminders)){
			return;
		}
		BpmTaskReminder bpmTaskReminder = null;
		for(BpmTaskReminderPo reminder : reminders){
			// Each reminder gets a fresh id before create. Its supervise row and that row's users
			// then get fresh ids too, linked to the new parent ids, so the copy shares no rows
			// with the original.
			reminder.setId(UniqueIdUtil.getId());
			reminder.setProcDefId(newDefId);
			bpmTaskReminder = bpmTaskReminderRepository().newInstance(reminder);
			bpmTaskReminder.create();
			
			BpmTaskSupervisePo supervise = reminder.getSupervise();
			if(BeanUtils.isNotEmpty(supervise)){
				// The supervise row takes the reminder's new id, which was assigned just above.
				supervise.setId(UniqueIdUtil.getId());
				supervise.setReminderId(reminder.getId());
				BpmTaskSupervise bpmTaskSupervise = bpmTaskSuperviseRepository().newInstance(supervise);
				bpmTaskSupervise.create();
				
				//生成指定的被督办人
				if(BeanUtils.isNotEmpty(supervise.getBpmTaskSuperviseUserList())){
					List<BpmTaskSuperviseUserPo> users = supervise.getBpmTaskSuperviseUserList();
					BpmTaskSuperviseUser bpmTaskSuperviseUser = bpmTaskSuperviseUserRepository().newInstance();
					for(BpmTaskSuperviseUserPo po : users){
						po.setId(UniqueIdUtil.getId());
						po.setSuperviseId(supervise.getId());
						bpmTaskSuperviseUser.setData(po);
						bpmTaskSuperviseUser.create();
					}
				}
			}
		}
	}

	/**
	 * 拷贝触发流程配置信息
	 * @param oldDefId
	 * @param newDefId
	 */
	private void copyTrigerFlow(String oldDefId, String newDefId) {
		bpmTrigerFlowRepository().setForUpdate();
		List<BpmTrigerFlowPo> trigerFlows = bpmTrigerFlowRepository().findByDefId(oldDefId);
		bpmTrigerFlowRepository().removeForUpdate();
		if(BeanUtils.isEmpty(trigerFlows)){
			return;
		}
		for(BpmTrigerFlowPo trigerFlow : trigerFlows){
			// Each trigger gets a fresh id and the new definition id, and is saved with its
			// cascaded data.
			trigerFlow.setId(UniqueIdUtil.getId());
			trigerFlow.setDefId(newDefId);
			BpmTrigerFlow bpmTrigerFlowDomain = bpmTrigerFlowRepository().newInstance(trigerFlow);
			bpmTrigerFlowDomain.saveCascade();
		}
		
	}

	/**
	 * 拷贝流程定义基础信息到新流程定义PO，保存数据库
	 * @param newDefKey
	 * @param bpmDefinePo
	 * @param newDefId
	 * @param oldDefKey
	 * @param uid
	 */
	private void copyBpmDefine(String newDefKey, BpmDefinePo bpmDefinePo, String newDefId, String oldDefKey, String uid,
			String parentDefId, String srcDefId) {
		//父流程ID且父流程有效设置为父流程ID
		if(StringUtil.isNotBlank(parentDefId)){
			// The parent and source ids are overwritten only when given, so a top-level copy keeps
			// whatever the original had.
			bpmDefinePo.setParentDefId(parentDefId);
		}
		//原始流程ID 源流程升版时使用
		if(StringUtil.isNotBlank(srcDefId)){
			bpmDefinePo.setSrcDefId(srcDefId);
		}
		bpmDefinePo.setDefId(newDefId);
		bpmDefinePo.setDefKey(newDefKey);
		//禁用或挂起的流程复制后设为发布状态
		if("forbidden".equalsIgnoreCase(bpmDefinePo.getStatus()) || "forbidden_instance".equalsIgnoreCase(bpmDefinePo.getStatus()) || "suspend".equalsIgnoreCase(bpmDefinePo.getStatus())){
			// Forbidden, instance-forbidden and suspended definitions become deployed copies;
			// drafts stay drafts.
			bpmDefinePo.setStatus("deploy");
		}
		BpmDefineXmlPo bpmDefineXmlPo = bpmDefinePo.getBpmDefineXmlPo();
		// The XML row takes the new definition id so the two rows stay joined.
		bpmDefineXmlPo.setId(newDefId);
		// Both XML copies must contain a process element whose id is the old key, or the copy
		// stops with an exception.
		this.replaceDefXmlKey(newDefKey, oldDefKey, bpmDefineXmlPo);
		this.replaceBpmnXmlKey(newDefKey, oldDefKey, bpmDefineXmlPo);
		
		//草稿
		if("draft".equals(bpmDefinePo.getStatus())){
			// Drafts are saved without engine links; every other status is deployed now as version
			// 1 of a new chain.
			this.setDraftAttr(bpmDefinePo, uid);
		}else{
			this.setDeployAttr(newDefKey, bpmDefinePo, newDefId, bpmDefineXmlPo, uid);
		}
		this.setData(bpmDefinePo);
		this.create();
	}

	/**
	 * 已发布的流程设置属性
	 * @param newDefKey
	 * @param bpmDefinePo
	 * @param newDefId
	 * @param bpmDefineXmlPo
	 * @param uid
	 */
	private void setDeployAttr(String newDefKey, BpmDefinePo bpmDefinePo,String newDefId, BpmDefineXmlPo bpmDefineXmlPo, String uid) {
		
		// Deploys the renamed BPMN XML and makes the copy its own main definition at version 1,
		// created now by the given user. An encoding failure throws with the new key.
		String deployId = null;
		String bpmnDefId = null;
		// 部署到流程引擎
		try {
			// The XML comes from the XML po, whose process id was already renamed to the new key.
			deployId = natProDefineService().deploy("", bpmDefinePo.getName(), bpmDefineXmlPo.getBpmnXml());
			bpmnDefId = natProDefineService().getProcessDefinitionIdByDeployId(deployId);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("流程定义【"+newDefKey+"】发布失败！");
		}
		bpmDefinePo.setBpmnDefId(bpmnDefId);
		bpmDefinePo.setBpmnDeployId(deployId);
		bpmDefinePo.setMainDefId(newDefId);
		bpmDefinePo.setVersion(1);
		bpmDefinePo.setIsMain("Y");
		bpmDefinePo.setCreateBy(uid);
		bpmDefinePo.setCreateTime(new Date());
		bpmDefinePo.setUpdateBy(null);
		bpmDefinePo.setUpdateTime(null);
	}

	/**
	 * 草稿设置属性
	 * @param bpmDefinePo
	 * @param uid
	 */
	private void setDraftAttr(BpmDefinePo bpmDefinePo, String uid) {
		// A draft copy has no engine links and no main definition id; it is version 0, main, and
		// created now by the given user.
		bpmDefinePo.setBpmnDefId(null);
		bpmDefinePo.setBpmnDeployId(null);
		bpmDefinePo.setMainDefId(null);
		bpmDefinePo.setVersion(0);
		bpmDefinePo.setIsMain("Y");
		bpmDefinePo.setCreateBy(uid);
		bpmDefinePo.setCreateTime(new Date());
		bpmDefinePo.setUpdateBy(null);
		bpmDefinePo.setUpdateTime(null);
	}

	/**
	 * 使用新流程定义KEY替换bpmnXml的KEY
	 * @param newDefKey
	 * @param oldDefKey
	 * @param bpmDefineXmlPo
	 */
	private void replaceBpmnXmlKey(String newDefKey, String oldDefKey, BpmDefineXmlPo bpmDefineXmlPo) {
		// Finds the process element whose id is the old key and changes its id to the new key.
		// Example: id leave becomes leave2. Throws when no such element exists, which means the
		// stored key and the XML disagree.
		String bpmnXml = bpmDefineXmlPo.getBpmnXml();
		Document bpmnDoc = Dom4jUtil.loadXml(bpmnXml);
		Element bpmnRootElm = bpmnDoc.getRootElement();
		// Only the process element's id changes; calledElement values inside stay as they are.
		Element bpmnElm = BpmDefineXmlUtil.elementByID(bpmnRootElm, "process", oldDefKey);
		if(BeanUtils.isEmpty(bpmnElm)){
			//流程定义Key【】与xml中Key不一致！
			throw new RuntimeException("流程定义Key【"+oldDefKey+"】与xml中Key不一致！");
		}
		bpmnElm.remove(bpmnElm.attribute("id"));
		bpmnElm.addAttribute("id", newDefKey);
		bpmDefineXmlPo.setBpmnXml(bpmnDoc.asXML());
	}

	/**
	 * 使用新流程定义KEY替换defXml的KEY
	 * @param newDefKey
	 * @param oldDefKey
	 * @param bpmDefineXmlPo
	 */
	private void replaceDefXmlKey(String newDefKey, String oldDefKey, BpmDefineXmlPo bpmDefineXmlPo) {
		// Same rename as for the BPMN XML, applied to the designer XML.
		String defXml = bpmDefineXmlPo.getDefXml();
		Document defDoc = Dom4jUtil.loadXml(defXml);
		Element defRootElm = defDoc.getRootElement();
		Element defElm = BpmDefineXmlUtil.elementByID(defRootElm, "process", oldDefKey);
		if(BeanUtils.isEmpty(defElm)){
			//流程定义Key【】与xml中Key不一致！
			throw new RuntimeException("流程定义Key【"+oldDefKey+"】与xml中Key不一致！");
		}
		defElm.remove(defElm.attribute("id"));
		defElm.addAttribute("id", newDefKey);
		bpmDefineXmlPo.setDefXml(defDoc.asXML());
	}

	/**
	 * 验证：被复制流程存在，复制流程定义Key不存在
	 * @param oldDefId
	 * @param newDefKey
	 */
	private BpmDefinePo validation(String oldDefId, String newDefKey) {
		// The new key must not be used by any stored definition, or the copy stops before anything
		// is written.
		bpmDefineRepository().setForUpdate();
		BpmDefinePo existingDefine = bpmDefineRepository().getByDefKey(newDefKey, false);
		bpmDefineRepository().removeForUpdate();
		if(BeanUtils.isNotEmpty(existingDefine)){
			//流程定义【】已存在！
			throw new RuntimeException("流程定义【"+newDefKey+"】已存在！");
		}
		// The source must exist and come with its XML po, because copyBpmDefine reads and renames
		// both XML copies from it.
		BpmDefinePo bpmDefinePo = bpmDefineRepository().getByDefId(oldDefId, true);
		if(BeanUtils.isEmpty(bpmDefinePo) || BeanUtils.isEmpty(bpmDefinePo.getBpmDefineXmlPo())){
			//流程定义【】不存在！
			throw new RuntimeException("流程定义【"+oldDefId+"】不存在！");
		}
		return bpmDefinePo;
	}
	
	////////////////////////////////////用户个人收藏流程 begin////////////////////////////////////
	/**
	 * 保存用户个人收藏
	 * @param currentUserId
	 * @param defIds
	 */
	public void saveFavorites(String currentUserId, String[] defIds) {
		// New favorites continue the user's sequence after the last one. Example: last sn 4 and
		// ids a, b not yet favorited gives a=5, b=6. Favorites created before the first
		// already-favorited id stay created; from then on nothing is created, and the call ends
		// with an exception listing the names found.
		if(BeanUtils.isEmpty(defIds)){
			throw new BaseException("请选择需要收藏的流程");
		}
		//获取原最大序号
		BpmFavoritesPo lastBpmFavoritesPo = bpmFavoritesRepository().getLastByCreateBy(currentUserId);
		// A user with no favorites starts at 0, so the first one gets sn 1.
		int sn = 0;
		if(BeanUtils.isNotEmpty(lastBpmFavoritesPo)){
			sn = lastBpmFavoritesPo.getSn();
		}
		StringBuilder favoritedNames = new StringBuilder();
		BpmFavoritesPo bpmFavoritesPo = null;
		BpmFavorites bpmFavorites = null;
		for(String defId : defIds){
			//查询当前用户是否保存过此流程
			BpmFavoritesPo tmpBpmFavoritesPo = bpmFavoritesRepository().getByDefIdCreateBy(currentUserId, defId);
			if(BeanUtils.isNotEmpty(tmpBpmFavoritesPo)){
				favoritedNames.append(this.loadDefName(defId)).append(",");
			}
			// Once any name has been collected, no further favorites are created in this call.
			if(favoritedNames.length()<=0){
				//获取需要收藏的流程定义个人收藏Po
				bpmFavoritesPo = new BpmFavoritesPo();
				bpmFavoritesPo.setDefId(defId);
				bpmFavoritesPo.setCreateBy(currentUserId);
				sn++;
				bpmFavoritesPo.setSn(sn);
				bpmFavorites = bpmFavoritesRepository().newInstance(bpmFavoritesPo);
				bpmFavorites.create();
			}
		}
		if(favoritedNames.length()>0){
			favoritedNames.append("已收藏，无法重复收藏！");
			throw new BaseException(favoritedNames.toString());
		}
	}
	
	/**
	 * 删除用户个人收藏
	 * @param currentUserId
	 * @param defIds
	 */
	public void removeFavorites(String currentUserId, String[] defIds) {
		// Mirror of saveFavorites: favorites before the first id that is not favorited are
		// removed, later ones are not, and the names found end the call with an exception. One po
		// is reused and only its defId changes per id.
		if(BeanUtils.isEmpty(defIds)){
			throw new BaseException("请选择需要取消收藏的流程");
		}
		StringBuilder notFavoritedNames = new StringBuilder();
		BpmFavoritesPo bpmFavoritesPo = new BpmFavoritesPo();
		bpmFavoritesPo.setCreateBy(currentUserId);
		BpmFavorites bpmFavorites = null;
		for(String defId : defIds){
			//查询当前用户是否保存过此流程
			BpmFavoritesPo tmpBpmFavoritesPo = bpmFavoritesRepository().getByDefIdCreateBy(currentUserId, defId);
			if(BeanUtils.isEmpty(tmpBpmFavoritesPo)){
				notFavoritedNames.append(this.loadDefName(defId)).append(",");
			}
			// Removal stops for the rest of the loop once any missing favorite has been found.
			if(notFavoritedNames.length()<=0){
				//取消该流程定义的个人收藏
				bpmFavoritesPo.setDefId(defId);
				bpmFavorites = bpmFavoritesRepository().newInstance(bpmFavoritesPo);
				bpmFavorites.removeByDefIdCreateBy();
			}
		}
		if(notFavoritedNames.length()>0){
			notFavoritedNames.append("未收藏，无法取消收藏！");
			throw new BaseException(notFavoritedNames.toString());
		}
	}
	
	/**
	 * 获取流程定义名称
	 * @param defId
	 * @return
	 */
	private String loadDefName(String defId) {
		// Falls back to the id itself when the definition no longer exists, so the error text
		// always has an entry per id.
		BpmDefinePo po = bpmDefineRepository().get(defId);
		return BeanUtils.isEmpty(po)?defId:po.getName();
	}

	/**
	 * 收藏流程排序：置顶/最后/上移/下移
	 * @param currentUserId
	 * @param sort(up/first/down/last)
	 * @param defIds
	 */
	public void sortFavorites(String currentUserId, String sort, String[] defIds) {
		// Reorders the selected favorites, which must be consecutive. up and first anchor on the
		// first selected id, down and last on the last one. The neighbour on that side is looked
		// up, and an empty result means the selection is already at the edge.
		if(BeanUtils.isEmpty(defIds)){
			throw new BaseException("请选择需要排序的流程收藏！");
		}
		List<BpmFavoritesPo> leftRightBpmFavoritesList = null;
		String originSqlKey = null;
		String leftRightSqlKey = null;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("currentUserId", currentUserId);
		String direct = "";
		// Any other sort value is rejected before anything is read.
		if("up".equalsIgnoreCase(sort) || "first".equalsIgnoreCase(sort)){
			params.put("defId", defIds[0]);
			originSqlKey = "findLeftByCreateBySn";
			leftRightSqlKey = "findLeftIdsByCreateBySn";
			direct = "第";
		}else if("down".equalsIgnoreCase(sort) || "last".equalsIgnoreCase(sort)){
			params.put("defId", defIds[defIds.length-1]);
			originSqlKey = "findRightByCreateBySn";
			leftRightSqlKey = "findRightIdsByCreateBySn";
			direct = "最后";
		}else{
			throw new BaseException(sort + ",排序类型不支持！");
		}
		// The anchor must be a favorite of this user; its sn locates the neighbour.
		BpmFavoritesPo bpmFavoritesPo = bpmFavoritesRepository().getByDefIdCreateBy(params);
		params.clear();
		params.put("currentUserId", currentUserId);
		params.put("sn", bpmFavoritesPo.getSn());
		leftRightBpmFavoritesList = bpmFavoritesRepository().findByKey(originSqlKey, leftRightSqlKey, params);
		// The message becomes already the first or already the last, depending on direction.
		if(BeanUtils.isEmpty(leftRightBpmFavoritesList)){
			throw new BaseException("已经是"+direct+"一条，无法再移动！");
		}
		//校验收藏顺序中的数据是否连续
		validateContinuity(currentUserId, defIds);
		BpmFavoritesPo leftRightBpmFavoritesPo = leftRightBpmFavoritesList.get(0);
		String[] defIdArray = new String[defIds.length+1];
		int startSn = 0;
		// Up: the selection followed by its left neighbour is renumbered from the neighbour's sn.
		// Example: a1 b2 c3 d4, moving c and d up: neighbour b, sn 2, gives c2 d3 b4. Down: the
		// right neighbour followed by the selection is renumbered from the first selected sn.
		// Example: moving a and b down: neighbour c, start 1, gives c1 a2 b3.
		if("up".equalsIgnoreCase(sort)){
			//上移
			startSn = leftRightBpmFavoritesPo.getSn();
			System.arraycopy(defIds, 0, defIdArray, 0, defIds.length);
			defIdArray[defIdArray.length-1] = leftRightBpmFavoritesPo.getDefId();
			this.stepMove(currentUserId, defIdArray, startSn);
		}else if("down".equalsIgnoreCase(sort)){
			//下移
			params.clear();
			params.put("currentUserId", currentUserId);
			params.put("defId", defIds[0]);
			bpmFavoritesPo = bpmFavoritesRepository().getByDefIdCreateBy(params);
			startSn = bpmFavoritesPo.getSn();
			// Copying into index 1 leaves index 0 free for the right neighbour, which moves in
			// front of the selection.
			System.arraycopy(defIds, 0, defIdArray, 1, defIds.length);
			defIdArray[0] = leftRightBpmFavoritesPo.getDefId();
			this.stepMove(currentUserId, defIdArray, startSn);
		}else if("first".equalsIgnoreCase(sort)){
			//置顶
			List<BpmFavoritesPo> all = this.findAllByUser(currentUserId);
			// First: numbering starts at the sn of the first favorite the query returns. The
			// selection is numbered first, then the rest in query order.
			startSn = all.get(0).getSn();
			Set<String> sortDefIdSet = new HashSet<String>();
			BpmFavoritesPo updateBpmFavoritesPo = new BpmFavoritesPo();
			for(String defId : defIds){
				sortDefIdSet.add(defId);
				this.stepMove(currentUserId, defId, startSn++, updateBpmFavoritesPo);
			}
			for(BpmFavoritesPo po : all){
				if(sortDefIdSet.contains(po.getDefId())){
					continue;
				}
				this.stepMove(currentUserId, po.getDefId(), startSn++, updateBpmFavoritesPo);
			}
		}else if("last".equalsIgnoreCase(sort)){
			//最后
			List<BpmFavoritesPo> all = this.findAllByUser(currentUserId);
			// Last: numbering counts down from the sn of the last favorite returned. The selection
			// is numbered last-to-first, then the rest from the end backwards.
			startSn = all.get(all.size()-1).getSn();
			Set<String> sortDefIdSet = new HashSet<String>();
			BpmFavoritesPo updateBpmFavoritesPo = new BpmFavoritesPo();
			for(int i=defIds.length-1; i>=0; i--){
				sortDefIdSet.add(defIds[i]);
				this.stepMove(currentUserId, defIds[i], startSn--, updateBpmFavoritesPo);
			}
			for(int i=all.size()-1; i>=0; i--){
				if(sortDefIdSet.contains(all.get(i).getDefId())){
					continue;
				}
				this.stepMove(currentUserId, all.get(i).getDefId(), startSn--, updateBpmFavoritesPo);
			}
		}
	}
	
	/**
	 * 校验收藏顺序中的数据是否连续
	 * @param currentUserId
	 * @param defIds
	 */
	private void validateContinuity(String currentUserId, String[] defIds) {
		// Fewer than two ids are consecutive by definition. Otherwise the selected favorites are
		// read sorted by sn, and any gap above one throws. Example: sns 2, 3, 5 fail at 3 to 5.
		if(defIds.length<2){
			return;
		}
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("CREATE_BY_", currentUserId, currentUserId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("DEF_ID_", defIds, defIds, QueryOP.IN);
		queryFilter.setPage(null);
		DefaultFieldSort sort = new DefaultFieldSort("SN_");
		List<FieldSort> sortList = new ArrayList<FieldSort>();
		sortList.add(sort);
		queryFilter.setFieldSortList(sortList);
		List<BpmFavoritesPo> list = bpmFavoritesRepository().query(queryFilter);
		int length = list.size();
		for(int i=0; i<length; i++){
			int j = i+1;
			if(j < length){
				// A gap above one means an unselected favorite lies between two selected ones.
				if(list.get(j).getSn() - list.get(i).getSn()>1){
					throw new RuntimeException("请选择连续的数据！");
				}
			}
		}
	}

	/**
	 * 获取用户的所有个人收藏
	 * @param currentUserId
	 * @return
	 */
	private List<BpmFavoritesPo> findAllByUser(String currentUserId){
		// Returns every favorite of the user without paging and with no explicit sort.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("CREATE_BY_", currentUserId, currentUserId, QueryOP.EQUAL);
		queryFilter.setPage(null);
		return bpmFavoritesRepository().query(queryFilter);
	}

	/**
	 * 排序：逐步移动
	 * @param currentUserId
	 * @param defId
	 * @param startSn
	 * @param updateBpmFavoritesPo
	 */
	private void stepMove(String currentUserId, String defId,int startSn, BpmFavoritesPo updateBpmFavoritesPo) {
		// Sets sn, defId and creator on the shared po and runs updateSn for that one favorite.
		updateBpmFavoritesPo.setSn(startSn);
		updateBpmFavoritesPo.setDefId(defId);
		updateBpmFavoritesPo.setCreateBy(currentUserId);
		BpmFavorites bpmFavorites = bpmFavoritesRepository().newInstance(updateBpmFavoritesPo);
		bpmFavorites.updateSn();
	}

	/**
	 * 逐步移动排序号
	 * @param currentUserId
	 * @param defIdArray
	 * @param startSn
	 */
	private void stepMove(String currentUserId, String[] defIdArray, int startSn) {
		// Renumbers the given ids with consecutive sns from startSn, in array order, reusing one
		// po for every update.
		BpmFavoritesPo updateBpmFavoritesPo = new BpmFavoritesPo();
		for(String defId : defIdArray){
			updateBpmFavoritesPo.setSn(startSn++);
			updateBpmFavoritesPo.setDefId(defId);
			updateBpmFavoritesPo.setCreateBy(currentUserId);
			BpmFavorites bpmFavorites = bpmFavoritesRepository().newInstance(updateBpmFavoritesPo);
			bpmFavorites.updateSn();
		}
	}
	////////////////////////////////////用户个人收藏流程 end////////////////////////////////////

	

	
}
