/*
 * Fills owner and executor names on task change records, and creates new change records from
 * tasks. The list form resolves both kinds of ID in one PartyUtil.findByIds batch. The single form
 * looks each one up as an employee. The factory overloads copy the task's identity fields onto a
 * fresh record owned by the given user, or by the current context user.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务变更数据建造器。
 */
public class BpmTaskChangeBuilder {

    public static void build(List<BpmTaskChangePo> bpmTaskChangeList) {
        if (BeanUtils.isEmpty(bpmTaskChangeList)) {
            return;
        }

        // Owner and executor IDs share one set, so a person who is owner in one record and
        // executor in another is fetched once.
        Set<String> ids = new HashSet<String>();// 为了去除重复的ID。
        for (BpmTaskChangePo bpmTaskChange : bpmTaskChangeList) {
            ids.add(bpmTaskChange.getOwnerId());
            ids.add(bpmTaskChange.getExecutorId());
        }
        Map<String, PartyEntityPo> userMap = PartyUtil.findByIds(new ArrayList<String>(ids));
        // 设置用户名称
        for (BpmTaskChangePo bpmTaskChange : bpmTaskChangeList) {
            // A party missing from userMap gives an empty string for that name.
            bpmTaskChange.setOwnerName(BeanUtils.isNotEmpty(userMap.get(bpmTaskChange.getOwnerId())) ? userMap.get(bpmTaskChange.getOwnerId()).getName() : "");
            bpmTaskChange.setExecutorName(BeanUtils.isNotEmpty(userMap.get(bpmTaskChange.getExecutorId())) ? userMap.get(bpmTaskChange.getExecutorId()).getName() : "");
        }
    }

    public static void build(BpmTaskChangePo bpmTaskChange) {
        if (BeanUtils.isEmpty(bpmTaskChange)) {
            return;
        }

        // 设置用户为姓名
        bpmTaskChange.setOwnerName(PartyUtil.get(PartyType.EMPLOYEE.getValue(), bpmTaskChange.getOwnerId()));
        // The owner is always looked up, but the executor only when an ID is present. Otherwise
        // executorName keeps its prior value.
        if (BeanUtils.isNotEmpty(bpmTaskChange.getExecutorId())) {
            bpmTaskChange.setExecutorName(PartyUtil.get(PartyType.EMPLOYEE.getValue(), bpmTaskChange.getExecutorId()));
        }
    }

    public static BpmTaskChangePo build(BpmTaskPo bpmTask, String changeType, String comment) {
        // Needs a current user in ContextUtil, and that user becomes the owner of the new record.
        return build(bpmTask, changeType, comment, ContextUtil.getCurrentUser());
    }

    public static BpmTaskChangePo build(BpmTaskPo bpmTask, String changeType, String comment, User cuser) {
        if (BeanUtils.isEmpty(bpmTask)) {
            // Returns null, not an empty record, when the task is empty. cuser must be non-null.
            return null;
        }

        BpmTaskChangePo bpmTaskChange = new BpmTaskChangePo();
        bpmTaskChange.setOwnerId(cuser.getUserId());
        bpmTaskChange.setOwnerName(cuser.getFullname());
        bpmTaskChange.setChangeType(changeType);
        // New change records start as "running", the same status BpmTaskBuilder passes to
        // findUserByTask when listing change receivers.
        bpmTaskChange.setStatus("running");
        bpmTaskChange.setTaskId(bpmTask.getId());
        bpmTaskChange.setTaskName(bpmTask.getName());
        bpmTaskChange.setTaskSubject(bpmTask.getSubject());
        bpmTaskChange.setNodeId(bpmTask.getNodeId());
        bpmTaskChange.setProcInstId(bpmTask.getProcInstId());
        bpmTaskChange.setCreateTime(new Date());
        bpmTaskChange.setComment(comment);

        return bpmTaskChange;
    }
}
