/*
 * Handles the work around finishing a task. before first saves the submitted business data and
 * links it to the process instance, then runs the node's pre-handler; after runs only the
 * post-handler. saveBusLink picks handExt, handBo or handIframeFormBo from the command's data
 * mode. Each of these builds a DataObjectModel from the top-level instance, fills it from the
 * submitted JSON and puts it into the command's transit vars under "bo_inst_". getNodeProperties
 * finds the handler in this order: properties keyed by the parent process's definition key, then
 * the node's own properties, then the definition-wide attributes.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SubDataVo;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.event.DoNextModel;
import com.lc.ibps.bpmn.api.exception.HandlerException;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmDoNextService;
import com.lc.ibps.bpmn.api.service.DataObjectHandler;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.domain.BpmBusRel;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmUtil;
import com.lc.ibps.bpmn.utils.HandlerUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring transaction, so the business-data save and the link rows
 * written during one before call share that transaction.
 */
@Transactional
public class BpmDoNextServiceImpl implements BpmDoNextService {

    @Resource
    private BpmInstRepository bpmProcInstRepository;
    @Resource
    private BpmBusRelRepository bpmBusRelRepository;
    @Resource
    private BpmTaskRepository bpmTaskRepository;
    @Resource
    private IBpmDefineReader bpmDefineReader;
    @Autowired
    private IBoInstanceService boInstanceService;
    @Resource
    private DataObjectHandler dataObjectHandler;
    @Resource
    private BpmBoService bpmBoService;

    @Override
    public void before(DoNextModel model) {
        // A fresh id per call keys the thread-local stopwatch, so timings of separate calls are
        // not mixed.
        String localId = UniqueIdUtil.getId();
        String step = "stop watch DoNextModelBefore";
        StopWatchUtil.initAndStartLocal(localId, Level.DEBUG, step, "saveBusLink");
        try {
            saveBusLink(model);
            // Closes the "saveBusLink" interval and opens "executeHandler", so the printed timing
            // shows data saving and the pre-handler separately.
            StopWatchUtil.stopAndStartNewLocal(localId, step, "executeHandler");
            executeHandler(model, true);
        } catch (Exception e) {
            // Any failure is rewrapped as BaseException, including a HandlerException thrown by
            // executeHandler.
            throw new BaseException(e);
        } finally {
            // Runs on success and on failure, so the local stopwatch is always stopped and
            // printed.
            StopWatchUtil.stopAndPrintLocal(localId, step);
        }
    }

    @Override
    public void after(DoNextModel model) {
        // Runs the post-handler only; no business data is saved after the task completes.
        executeHandler(model, false);
    }

    /**
     * 保存业务和流程实例的关联关系。
     * <p>
     * <pre>
     * 	1.关联表单（dataMode=pair）且变量中有表单标识时，处理分离表单。
     * 	2.bo表单（dataMode=table或instance）时，处理bo数据。
     * 	3.dataMode=pk时，处理iframe表单的bo数据。
     * </pre>
     */
    private void saveBusLink(DoNextModel model) {
        // Assumes the finish command is an IbpsTaskFinishCmd; any other TaskFinishCmd
        // implementation fails here with a ClassCastException.
        IbpsTaskFinishCmd cmd = (IbpsTaskFinishCmd) model.getTaskFinishCmd();
        // 保存业务数据
        String dataMode = cmd.getDataMode();
        // The literals are compared against dataMode, so a null or unrecognised mode matches no
        // branch and nothing is saved.
        if ("pair".equals(dataMode)) {
            Map<String, Object> vars = cmd.getVariables();
            // In pair mode nothing is saved unless the variables carry the form identity.
            if (vars.containsKey("form_identity_")) {
                handExt(cmd);
            }
        } else if ("table".equals(dataMode) || "instance".equals(dataMode)) {
            handBo(cmd);
        } else if ("pk".equals(dataMode)) {
            handIframeFormBo(cmd);
        }
    }

    /**
     * 处理任务的表单类型是表单分离的情况。
     *
     * <pre>
     *  1.businessKey为空时不处理。
     *  2.businessKey不为空且尚无关联关系时，按业务数据Id生成关联关系，并处理表单数据。
     * </pre>
     *
     * @param cmd
     */
    private void handExt(IbpsTaskFinishCmd cmd) {
        Map<String, Object> vars = cmd.getVariables();
        // 01.保存业务数据
        String businessKey = cmd.getBusinessKey();
        if (StringUtil.isEmpty(businessKey)) {
            return;
        }
        // The link is looked up by the pair of business key and form identity, not by business key
        // alone.
        String formIdentify = (String) vars.get("form_identity_");
        BpmBusRelPo bpmBusRelPo = bpmBusRelRepository.getByBusKey(businessKey, formIdentify);
        // An existing link means this key and form were handled already, so neither the link nor
        // the data is written again.
        if (bpmBusRelPo != null) {
            return;
        }
        // The link is written first; handIframeFormBo returns early when busData is empty, so the
        // link can exist with no data model passed on.
        addBusRel(cmd);
        handIframeFormBo(cmd);
    }

    /**
     * Builds the BO model from busData and only publishes it to transit vars; unlike handBo it
     * does not save the data or add it to the variables.
     */
    private void handIframeFormBo(IbpsTaskFinishCmd cmd) {
        String boJson = cmd.getBusData();
        if (BeanUtils.isEmpty(boJson)) {
            return;
        }
        String businessKey = cmd.getBusinessKey();
        // The task must exist; the instance and definition are both reached through it.
        IBpmTask bpmTask = bpmTaskRepository.get(cmd.getTaskId());
        IBpmProcInst bpmProcInst = bpmProcInstRepository.get(bpmTask.getProcInstId());
        String defId = bpmTask.getProcDefId();
        IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
        BpmProcExtendDefine bpmProcessDefExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
        ProcBoDefine boDef = bpmProcessDefExt.getBoDefine();
        Map<String, DataObjectModel> map = new HashMap<String, DataObjectModel>();
        // The data model is taken from the top-level instance, so a sub-process works on its root
        // process's business data.
        IBpmProcInst topInstance = bpmProcInstRepository.getTopBpmProcInst(bpmProcInst);
        DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(topInstance);
        String key = boDef.getKey();
        DataObjectModel nDataObject = null;
        // createDataObject parses the JSON against the BO definition's key and version; the model
        // it returns supplies the definition and data.
        APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(key, boDef.getVersion(), boJson));
        if (dataObjectResult.isSuccess()) {
            nDataObject = dataObjectResult.getData();
            // The id is always overwritten with the command's business key, whatever the loaded
            // model held.
            dataObject.setId(businessKey);
            dataObject.setBoDef(nDataObject.getBoDef());
            dataObject.setData(nDataObject.getData());
            if (BeanUtils.isNotEmpty(dataObject)) {
                dataObject.setCurUserId(cmd.getCurUser());
                dataObject.setTenantId(cmd.getTenantId());
                dataObject.setOptIp(cmd.getOptIp());
                dataObject.setPageVersion(cmd.getVersion());
                dataObject.setFormOptions(cmd.getFormOptions());

                // Entries in the map are keyed by the BO definition code.
                map.put(dataObject.getBoDef().getCode(), dataObject);
            }
            cmd.addTransitVars("bo_inst_", map);
        } else {
            // A failed parse aborts the call with the remote cause.
            throw new BaseException(dataObjectResult.getCause());
        }
    }

    /**
     * Saves BO-form data. With save type "instance" the submitted JSON is parsed fresh and bound
     * to the instance's existing business key. Otherwise it is either set as the whole data
     * (skipped task) or merged into the stored record. The model is then saved and its link rows
     * are updated.
     */
    private void handBo(IbpsTaskFinishCmd cmd) {
        String boJson = cmd.getBusData();
        if (BeanUtils.isEmpty(boJson)) {
            return;
        }
        IBpmTask bpmTask = bpmTaskRepository.get(cmd.getTaskId());
        IBpmProcInst bpmProcInst = bpmProcInstRepository.get(bpmTask.getProcInstId());
        String defId = bpmTask.getProcDefId();
        IBpmProcDefine<IBpmProcExtendDefine> bpmProcessDef = bpmDefineReader.getBpmProcDefine(defId);
        BpmProcExtendDefine bpmProcessDefExt = (BpmProcExtendDefine) bpmProcessDef.getBpmProcExtendDefine();
        ProcBoDefine boDef = bpmProcessDefExt.getBoDefine();
        String saveType = boDef.getSaveType();
        Map<String, DataObjectModel> map = new HashMap<String, DataObjectModel>();
        IBpmProcInst topInstance = bpmProcInstRepository.getTopBpmProcInst(bpmProcInst);
        DataObjectModel dataObject = bpmBoService.getDataObjectModelByInst(topInstance);
        String key = boDef.getKey();
        // 是否跳过任务
        String isSkipTask = String.valueOf((Object) cmd.getVariable("is_skip_task_"));
        // 处理流程实例级别的业务主表
        if (saveType.equals("instance")) {
            // Instance-level records reuse the business key of the instance's first link row; the
            // order of that list comes from the repository.
            List<BpmBusRelPo> busLinks = bpmBusRelRepository.getByInst(bpmTask.getProcInstId());
            String busKey = "";
            if (BeanUtils.isNotEmpty(busLinks)) {
                busKey = busLinks.get(0).getBusinesskey();
            }
            DataObjectModel nDataObject = null;
            APIResult<DataObjectModel> dataObjectResult = boInstanceService.createDataObject(new DataObjectVo(key, boDef.getVersion(), boJson));
            if (dataObjectResult.isSuccess()) {
                nDataObject = dataObjectResult.getData();
            } else {
                throw new BaseException(dataObjectResult.getCause());
            }
            // When the instance has no link rows yet, busKey stays the empty string.
            dataObject.setId(busKey);
            dataObject.setBoDef(nDataObject.getBoDef());
            dataObject.setData(nDataObject.getData());
        } else {
            // isSkipTask came from String.valueOf, so both a Boolean true and the string "true"
            // match, and an absent variable becomes "null". A skipped task replaces the data
            // outright; otherwise the JSON is staged as new data and merged with what is stored.
            if ("true".equals(isSkipTask)) {
                dataObject.setData(boJson);
            } else {
                dataObject.setNewData(boJson);
                // 合并数据。
                boInstanceService.mergeDataObject(dataObject);
            }
        }
        if (BeanUtils.isNotEmpty(dataObject)) {
            // 设置数据保存模型。
            dataObject.setSkipFormValidation(cmd.isSkipFormValidation());
            dataObject.setCurUserId(cmd.getCurUser());
            dataObject.setTenantId(cmd.getTenantId());
            dataObject.setOptIp(cmd.getOptIp());
            dataObject.setPageVersion(cmd.getVersion());
            dataObject.setFormOptions(cmd.getFormOptions());
            // handSaveData receives the task's own instance, not the top-level one.
            dataObjectHandler.handSaveData(bpmProcInst, dataObject);
            map.put(dataObject.getBoDef().getCode(), dataObject);
            dataObject.setSaveMode(saveType);
            // 存储业务表单数据
            BoResultVo boResult = null;
            // A skipped task (Boolean true or the string "true") does not save the data.
            if (!"true".equals(isSkipTask)) {
                // 根据isSaveBusinessDataObject判断是否需要保存业务数据
                Object isSaveBusinessDataObject = cmd.getVariable("isSaveBusinessData_");
                // A missing flag defaults to true, so data is saved unless the flag is explicitly
                // false. A non-Boolean value fails the cast below.
                isSaveBusinessDataObject = Optional.ofNullable(isSaveBusinessDataObject).orElse(Boolean.TRUE);
                if ((Boolean) isSaveBusinessDataObject) {
                    APIResult<BoResultVo> dataObjectResult = boInstanceService.save(dataObject);
                    if (dataObjectResult.isSuccess()) {
                        boResult = dataObjectResult.getData();
                    } else {
                        throw new BaseException(dataObjectResult.getCause());
                    }
                } else {
                    // Without a save, a stub result carries the command's business key as its
                    // result id and is passed on to the link update.
                    boResult = new BoResultVo();
                    boResult.setResultId(cmd.getBusinessKey());
                }
                // 存储业务表单和流程实例的关联关系
                saveBoBusRel(topInstance, boResult, cmd.getCurUser());
            }
        }

        // 设置bo实例到transitVars和变量中。
        cmd.addTransitVars("bo_inst_", map);
        // The same map goes into transit vars and into process variables.
        cmd.addVariable("bo_inst_", map);
        if ("true".equals(isSkipTask)) {
            // The skip flag is consumed once, and the updated command is registered again with
            // BpmnContextUtil.
            cmd.removeVariable("is_skip_task_");
            BpmnContextUtil.setActionCmd(cmd);
        }
    }

    private void saveBoBusRel(IBpmProcInst instance, BoResultVo boResult, String cUser) {
        BpmBusRel bpmBusRelDomain;
        // A main link row is created only when the main record was newly added; updates leave the
        // existing link in place.
        if ("add".equals(boResult.getAction())) {
            BpmBusRelPo busLink = BpmUtil.buildBusLink(instance, cUser);
            busLink.setBusinesskey(boResult.getResultId());
            busLink.setFormIdentify(boResult.getTableName());
            busLink.setIsMain(1);
            bpmBusRelDomain = bpmBusRelRepository.newInstance(busLink);
            bpmBusRelDomain.create();
        }

        List<SubDataVo> subDatas = boResult.getSubDataList();
        // Each sub-table row updates its own link: "del" removes the link for that key and table,
        // "add" creates a non-main link, and any other action leaves links untouched.
        for (SubDataVo subData : subDatas) {
            if ("del".equals(subData.getAction())) {
                BpmBusRelPo po = new BpmBusRelPo();
                po.setBusinesskey(subData.getPk());
                po.setFormIdentify(subData.getTableName());
                bpmBusRelDomain = bpmBusRelRepository.newInstance(po);
                bpmBusRelDomain.delByBusKey(false);
            } else if ("add".equals(subData.getAction())) {
                BpmBusRelPo subBusLink = BpmUtil.buildBusLink(instance, cUser);
                subBusLink.setBusinesskey(subData.getPk());
                subBusLink.setFormIdentify(subData.getTableName());
                subBusLink.setIsMain(0);
                bpmBusRelDomain = bpmBusRelRepository.newInstance(subBusLink);
                bpmBusRelDomain.create();
            }
        }
    }

    /**
     * 添加业务关联表。（分离表单时）
     *
     * @param cmd
     */
    private void addBusRel(IbpsTaskFinishCmd cmd) {
        // The instance comes from the command's instId, not from the task as in the data handlers.
        String instId = cmd.getInstId();
        Map<String, Object> vars = cmd.getVariables();
        String formIdentify = (String) vars.get("form_identity_");
        String businessKey = cmd.getBusinessKey();
        IBpmProcInst instance = bpmProcInstRepository.get(instId);
        BpmBusRelPo busLink = BpmUtil.buildBusLink(instance, cmd.getCurUser());
        // A link created for a separated form is always marked as the main link.
        busLink.setIsMain(1);
        busLink.setFormIdentify(formIdentify);
        busLink.setBusinesskey(businessKey);
        BpmBusRel bpmBusRelDomain = bpmBusRelRepository.newInstance(busLink);
        bpmBusRelDomain.create();
    }

    /**
     * 获取节点属性。
     *
     * <pre>
     * 	1.从流程中获取节点定义，如果为空则返回。
     * 	2.存在父流程实例时，优先按父流程定义key取节点属性，取不到则取节点本身的属性。
     * 	3.节点未配置处理器时，若全局配置了处理器，则返回全局配置的属性。
     * </pre>
     *
     * @param model
     * @param isBefore
     *
     * @return
     */
    private NodeAttributes getNodeProperties(DoNextModel model, boolean isBefore) {
        // Reads the task and instance from the transit vars "bpmTask_" and "processInstance", so
        // those must be set before before or after runs.
        ActionCmd cmd = model.getTaskFinishCmd();
        IBpmTask bpmTask = cmd.getTransitVars("bpmTask_");
        IBpmProcInst instance = cmd.getTransitVars("processInstance");

        // 获取节点上的属性。
        String nodeId = bpmTask.getNodeId();
        String defId = instance.getProcDefId();
        IBpmNodeDefine bpmNodeDef = bpmDefineReader.getNode(defId, nodeId);
        if (BeanUtils.isEmpty(bpmNodeDef)) {
            // A node missing from the definition yields null, which makes executeHandler do
            // nothing.
            return null;
        }
        NodeAttributes nodeProperties = null;
        // A parent lookup happens only when StringValidator.isZeroEmpty rejects the parent id. Its
        // properties are keyed by the parent's definition key, so one node can act differently
        // when run as a sub-process.
        if (!StringValidator.isZeroEmpty(instance.getParentInstId())) {
            IBpmProcInst parentInst = bpmProcInstRepository.get(instance.getParentInstId());
            if (BeanUtils.isNotEmpty(parentInst)) {
                String defKey = parentInst.getProcDefKey();
                nodeProperties = bpmNodeDef.getPropByParentProcDefineKey(defKey);
            }
        }
        if (nodeProperties == null) {
            nodeProperties = bpmNodeDef.getLocalProperties();
        }
        String handler = null;
        if (isBefore && nodeProperties != null) {
            handler = nodeProperties.getPrevHandler();
        } else if (!isBefore && nodeProperties != null) {
            handler = nodeProperties.getPostHandler();
        }
        // A handler for the current phase on the node wins, and the node's properties are returned
        // unchanged.
        if (StringUtil.isNotEmpty(handler)) {
            return nodeProperties;
        }
        // 获取全局配置的属性。
        IBpmProcDefine<IBpmProcExtendDefine> bpmProcDefine = bpmDefineReader.getBpmProcDefine(defId);
        BpmDefineAttributes attr = bpmProcDefine.getBpmProcExtendDefine().getExtendAttributes();
        handler = (isBefore) ? attr.getPrevHandler() : attr.getPostHandler();
        // With no global handler either, the node properties are returned as they are, possibly
        // null or without a handler; executeHandler then returns.
        if (StringUtil.isEmpty(handler)) {
            return nodeProperties;
        }
        // The global attributes replace the node's. Example: node postHandler X, global
        // prevHandler G and no global post. For before the result holds prev G and an empty post,
        // so X no longer applies in this result.
        nodeProperties = new NodeAttributes();
        nodeProperties.setPostHandler(attr.getPostHandler());
        nodeProperties.setPrevHandler(attr.getPrevHandler());
        return nodeProperties;
    }

    private void executeHandler(DoNextModel model, boolean isBefore) {
        TaskFinishCmd cmd = model.getTaskFinishCmd();
        NodeAttributes properties = getNodeProperties(model, isBefore);
        if (properties == null) {
            return;
        }
        // The phase picks which handler of the chosen attributes is invoked.
        String handler = (isBefore) ? properties.getPrevHandler() : properties.getPostHandler();
        if (StringUtil.isEmpty(handler)) {
            return;
        }
        try {
            HandlerUtil.invokeHandler(cmd, handler);
        } catch (Exception ex) {
            // The wrapper takes the caught exception's message and that exception's own cause, not
            // the caught exception itself.
            throw new HandlerException(ex.getMessage(), ex.getCause());
        }
    }

}
