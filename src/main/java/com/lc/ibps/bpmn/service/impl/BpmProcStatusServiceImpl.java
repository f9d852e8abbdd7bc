/*
 * Builds the style map used to colour the nodes of one process instance's diagram, keyed by node
 * id. It reads the instance's approval records, using the history records when the live table has
 * none. For each record it finds the definition id from the live or archived instance and works
 * out a status: countersign nodes get a computed result, other nodes keep the recorded status.
 * Each status is then turned into a border colour through FlowStatusColorUtil. Only the first
 * record met for a node id is used; later ones for that node are skipped.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.image.FlowImageStyle;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmProcStatusService;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.utils.FlowStatusColorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BpmProcStatusServiceImpl implements BpmProcStatusService {

    private static final Logger logger = LoggerFactory.getLogger(BpmProcStatusServiceImpl.class);

    @Resource
    private BpmApproveRepository bpmApproveRepository;
    @Resource
    private BpmApproveHisRepository bpmApproveHisRepository;
    @Resource
    private BpmTaskRepository bpmTaskRepository;
    @Resource
    private BpmInstRepository bpmInstRepository;
    @Resource
    private BpmInstHisRepository bpmInstHisRepository;
    @Resource
    private IBpmDefineReader bpmDefineReader;
    @Resource
    private BpmTaskSignRepository bpmTaskSignRepository;

    public BpmProcStatusServiceImpl() {
        super();
    }


    @Override
    public Map<String, FlowImageStyle> getProcInstStatus(String bpmnInstId) {
        // 流程状态
        Map<String, String> statusColorMap = FlowStatusColorUtil.getStatusColorMap();
        DefaultQueryFilter filter = new DefaultQueryFilter();
        // No page is set, so the lookup is not limited to one page of approval rows.
        filter.setPage(null);
        filter.addFilterWithRealValue("proc_inst_id_", bpmnInstId, bpmnInstId, QueryOP.EQUAL);
        List<BpmApprovePo> statusList = bpmApproveRepository.query(filter);
        if (BeanUtils.isEmpty(statusList)) {
            // No live rows means the records are read from history instead, newest first by
            // create_time_. Because the first record per node wins, the newest history entry
            // decides each node's colour.
            statusList = bpmApproveHisRepository.queryHistorys(bpmnInstId, "create_time_ desc");
        }
        Map<String, FlowImageStyle> colourMap = new HashMap<String, FlowImageStyle>();
        if (BeanUtils.isEmpty(statusList)) {
            // No records in either place gives an empty map, not null.
            return colourMap;
        }
        BpmInstPo instPo = null;
        BpmInstHisPo instHisPo = null;
        String defId = null;
        String instId = null;
        BpmTaskSignPo taskSign = null;
        String nodeId = null;
        String status = null;
        String color = null;
        FlowImageStyle style = null;
        for (BpmApprovePo bpmApprove : statusList) {
            // Reset for every record so that a definition id found for an earlier record is never
            // reused when this record's instance cannot be found.
            defId = null;
            instId = bpmApprove.getProcInstId();
            instPo = bpmInstRepository.get(instId);
            if (BeanUtils.isNotEmpty(instPo)) {
                defId = instPo.getProcDefId();
            }
            instHisPo = bpmInstHisRepository.get(instId);
            // The live instance's definition id is preferred; the archived instance is consulted
            // only when the live one is missing or has no definition id.
            if (StringUtil.isEmpty(defId) && BeanUtils.isNotEmpty(instHisPo)) {
                defId = instHisPo.getProcDefId();
            }
            nodeId = bpmApprove.getTaskKey();
            // The check uses the raw task key. A "startNode" record is remapped to the real start
            // event id further down, so the check does not catch that remapped id.
            if (colourMap.containsKey(nodeId)) {
                continue;
            }
            // Without a definition the node cannot be inspected, so the status stored on the
            // approval record is used as is.
            if (StringUtil.isEmpty(defId)) {
                status = bpmApprove.getStatus();
            } else {
                IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(defId, nodeId);
                // The key "startNode" is not a node id in the definition, so the start event is
                // used instead. The map entry is then keyed by that event's real node id.
                if (null == nodeDefine && "startNode".equalsIgnoreCase(nodeId)) {
                    nodeDefine = bpmDefineReader.getStartEvent(defId);
                    nodeId = nodeDefine.getNodeId();
                }
                if (null == nodeDefine) {
                    logger.debug("节点ID[{}]", nodeId);
                } else {
                    logger.debug("节点名称[{}]节点类型[{}]", nodeDefine.getName(), nodeDefine.getType());
                }
                // Countersign node: if tasks are still open the node is pending. Otherwise the
                // last sign result decides: agree gives SIGN_PASS, oppose gives SIGN_NO_PASS, and
                // any other value is passed through. When there is no sign result, the node is
                // MANUAL_END if the record says so, otherwise SIGN_NO_PASS.
                if (nodeDefine instanceof SignNodeDefine) {
                    // 会签节点，计算最新的会签通过/不通过，方便完善流程状态的完整性
                    List<BpmTaskPo> tasks = bpmTaskRepository.findByInstAndNode(instId, nodeId);
                    if (BeanUtils.isEmpty(tasks)) {
                        taskSign = bpmTaskSignRepository.getLastResult(instId, nodeId);
                        if (BeanUtils.isEmpty(taskSign)) {
                            if (NodeStatus.MANUAL_END.getKey().equals(bpmApprove.getStatus())){
                                status = NodeStatus.MANUAL_END.getKey();
                            }else {
                                status = NodeStatus.SIGN_NO_PASS.getKey();
                            }
                        } else {
                            if (NodeStatus.AGREE.getKey().equals(taskSign.getSignResult())) {
                                status = NodeStatus.SIGN_PASS.getKey();
                            } else if (NodeStatus.OPPOSE.getKey().equals(taskSign.getSignResult())) {
                                status = NodeStatus.SIGN_NO_PASS.getKey();
                            } else {
                                status = taskSign.getSignResult();
                            }
                        }
                    } else {
                        // 存在活动任务
                        status = NodeStatus.PENDING.getKey();
                    }
                } else {
                    status = bpmApprove.getStatus();
                }
            }
            // A status missing from the colour map gives a null border colour, but the style is
            // still stored with its status.
            color = statusColorMap.get(status);
            style = new FlowImageStyle();
            style.setBorderColor(color);
            style.setStatus(status);
            colourMap.put(nodeId, style);
        }
        return colourMap;
    }

}
