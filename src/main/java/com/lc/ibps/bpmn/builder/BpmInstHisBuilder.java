/*
 * Sets the creator display name on process-instance records, both historical and running, from
 * their createBy IDs. The two list methods follow one pattern: collect distinct IDs, fetch party
 * entities in a single PartyUtil.findByIds call, then copy each entity's name onto its record. The
 * single-record method resolves one employee name through PartyUtil.get instead.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程实例（历史数据）数据建造器。
 */
public class BpmInstHisBuilder {

    /**
     * 构建流程实例（历史数据）
     *
     * @param bpmInstHisList
     */
    public static void build(List<BpmInstHisPo> bpmInstHisList) {
        if (BeanUtils.isEmpty(bpmInstHisList)) {
            return;
        }

        Set<String> idSet = new HashSet<String>();// 为了去除重复的ID。
        for (BpmInstHisPo bpmInstHis : bpmInstHisList) {
            idSet.add(bpmInstHis.getCreateBy());
        }
        // Keyed by party ID, so one batch query replaces a query per record.
        Map<String, PartyEntityPo> userMap = PartyUtil.findByIds(new ArrayList<String>(idSet));
        // 设置用户名称
        for (BpmInstHisPo bpmInstHis : bpmInstHisList) {
            // A creator that is not found gets an empty string rather than null, e.g. createBy
            // "u9" missing from userMap gives creator "".
            bpmInstHis.setCreator(BeanUtils.isNotEmpty(userMap.get(bpmInstHis.getCreateBy())) ? userMap.get(bpmInstHis.getCreateBy()).getName() : "");
        }
    }

    /**
     * 构建流程实例
     *
     * @param bpmInstList
     */
    public static void buildInst(List<BpmInstPo> bpmInstList) {
        if (BeanUtils.isEmpty(bpmInstList)) {
            return;
        }

        Set<String> idSet = new HashSet<String>();// 为了去除重复的ID。
        for (BpmInstPo bpmInst : bpmInstList) {
            idSet.add(bpmInst.getCreateBy());
        }
        Map<String, PartyEntityPo> userMap = PartyUtil.findByIds(new ArrayList<String>(idSet));
        // 设置用户名称
        for (BpmInstPo bpmInst : bpmInstList) {
            bpmInst.setCreator(BeanUtils.isNotEmpty(userMap.get(bpmInst.getCreateBy())) ? userMap.get(bpmInst.getCreateBy()).getName() : "");
        }
    }

    /**
     * Unlike the list forms, this stores the result of PartyUtil.get as returned, with no
     * empty-string fallback.
     */
    public static void build(BpmInstHisPo bpmInstHisPo) {
        if (BeanUtils.isEmpty(bpmInstHisPo)) {
            return;
        }

        // 设置用户为姓名
        bpmInstHisPo.setCreator(PartyUtil.get(PartyType.EMPLOYEE.getValue(), bpmInstHisPo.getCreateBy()));
    }
}
