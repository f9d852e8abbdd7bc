/*
 * Adds display names to triggered-subflow records: the subflow's name, from its definition key,
 * and the action's name. build(po) names the action from NodeStatus, or keeps the raw action text.
 * The overloads that take buttons, either as a JSON array or as Button objects, name the action
 * from the matching node button. They throw BaseException when the buttons are empty or none
 * matches. The list methods only loop over these per-record methods.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.service.BpmDefineService;
import com.lc.ibps.bpmn.persistence.entity.BpmTrigerFlowPo;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 建造创建的子流程
 */
public class BpmTrigerFlowBuilder {

    public static void build(List<BpmTrigerFlowPo> bpmTrigerFlowPos) {
        if (BeanUtils.isEmpty(bpmTrigerFlowPos)) {
            return;
        }

        // Each element goes to build(po), which skips empty entries.
        for (BpmTrigerFlowPo po : bpmTrigerFlowPos) {
            build(po);
        }
    }

    /**
     * 建立子流程的名称
     *
     * @param bpmTrigerFlowPo
     */
    public static void build(BpmTrigerFlowPo bpmTrigerFlowPo) {
        if (BeanUtils.isEmpty(bpmTrigerFlowPo)) {
            return;
        }
        // With no key, the flow name is left as it is. If no definition exists for the key, the
        // key itself becomes the name, e.g. key "subA" with no definition gives name "subA".
        if (StringUtil.isNotEmpty(bpmTrigerFlowPo.getTrigerFlowKey())) {
            BpmDefineService bpmDefineService = AppUtil.getBean(BpmDefineService.class);
            IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(bpmTrigerFlowPo.getTrigerFlowKey());
            if (BeanUtils.isEmpty(bpmDefine)) {
                bpmTrigerFlowPo.setTrigerFlowName(bpmTrigerFlowPo.getTrigerFlowKey());
            } else {
                bpmTrigerFlowPo.setTrigerFlowName(bpmDefine.getName());
            }
        }

        if (StringUtil.isNotEmpty(bpmTrigerFlowPo.getAction())) {
            NodeStatus status = NodeStatus.fromKey(bpmTrigerFlowPo.getAction());
            if (BeanUtils.isEmpty(status)) {
                // 如果状态为空则表示是按钮别名，需要处理别名
                bpmTrigerFlowPo.setActionName(bpmTrigerFlowPo.getAction());
            } else {
                // A known status key maps to that status's value as the display name.
                bpmTrigerFlowPo.setActionName(status.getValue());
            }

        }
    }

    /**
     * 建立子流程的名称
     *
     * @param bpmTrigerFlowPos
     */
    public static void build(List<BpmTrigerFlowPo> bpmTrigerFlowPos, JSONArray btns) {
        if (BeanUtils.isEmpty(bpmTrigerFlowPos)) {
            return;
        }

        // Every element resolves its action against the same btns array. One unmatched action
        // stops the loop with the exception, leaving the earlier records already filled.
        for (BpmTrigerFlowPo po : bpmTrigerFlowPos) {
            build(po, btns);
        }
    }

    public static void buildList(List<BpmTrigerFlowPo> bpmTrigerFlowPos, List<Button> btns) {
        if (BeanUtils.isEmpty(bpmTrigerFlowPos)) {
            return;
        }

        for (BpmTrigerFlowPo po : bpmTrigerFlowPos) {
            buildList(po, btns);
        }
    }

    /**
     * 建立子流程的名称
     *
     * @param bpmTrigerFlowPo
     */
    public static void build(BpmTrigerFlowPo bpmTrigerFlowPo, JSONArray btns) {
        if (BeanUtils.isEmpty(bpmTrigerFlowPo)) {
            return;
        }
        if (StringUtil.isNotEmpty(bpmTrigerFlowPo.getTrigerFlowKey())) {
            BpmDefineService bpmDefineService = AppUtil.getBean(BpmDefineService.class);
            IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(bpmTrigerFlowPo.getTrigerFlowKey());
            if (BeanUtils.isEmpty(bpmDefine)) {
                bpmTrigerFlowPo.setTrigerFlowName(bpmTrigerFlowPo.getTrigerFlowKey());
            } else {
                bpmTrigerFlowPo.setTrigerFlowName(bpmDefine.getName());
            }
        }

        if (StringUtil.isNotEmpty(bpmTrigerFlowPo.getAction())) {
            // An action with no buttons to match against is an error rather than a silent skip.
            if (JsonUtil.isEmpty(btns)) {
                throw new BaseException("节点按钮已被清空！");
            }

            int len = btns.size();
            // The loop has no break, so each match overwrites actionName and the last button whose
            // code or alias equals the action wins. For example, action "a1" matching code "a1"
            // named "Approve", then alias "a1" named "OK", ends as "OK".
            for (int i = 0; i < len; i++) {
                JSONObject btn = btns.getJSONObject(i);
                if (bpmTrigerFlowPo.getAction().equals(btn.getString("code")) || bpmTrigerFlowPo.getAction().equals(btn.getString("alias"))) {
                    bpmTrigerFlowPo.setActionName(btn.getString("name"));
                }
            }

            // Reads the record's actionName, so a name already set before this call also passes
            // the check.
            if (StringUtil.isBlank(bpmTrigerFlowPo.getActionName())) {
                throw new BaseException("按钮【" + bpmTrigerFlowPo.getAction() + "】不存在或已被删除！");
            }
        }
    }

    public static void buildList(BpmTrigerFlowPo bpmTrigerFlowPo, List<Button> btns) {
        if (BeanUtils.isEmpty(bpmTrigerFlowPo)) {
            return;
        }
        if (StringUtil.isNotEmpty(bpmTrigerFlowPo.getTrigerFlowKey())) {
            BpmDefineService bpmDefineService = AppUtil.getBean(BpmDefineService.class);
            IBpmDefine bpmDefine = bpmDefineService.getBpmDefinitionByDefKey(bpmTrigerFlowPo.getTrigerFlowKey());
            if (BeanUtils.isEmpty(bpmDefine)) {
                bpmTrigerFlowPo.setTrigerFlowName(bpmTrigerFlowPo.getTrigerFlowKey());
            } else {
                bpmTrigerFlowPo.setTrigerFlowName(bpmDefine.getName());
            }
        }

        if (StringUtil.isNotEmpty(bpmTrigerFlowPo.getAction())) {
            // Same rule as the JSON overload, here applied to Button objects, with emptiness
            // decided by JsonUtil.isEmpty.
            if (JsonUtil.isEmpty(btns)) {
                throw new BaseException("节点按钮已被清空！");
            }

            int len = btns.size();
            // Same last-match-wins scan as the JSON overload, comparing the action with getCode
            // and getAlias.
            for (int i = 0; i < len; i++) {
                Button btn = btns.get(i);
                if (bpmTrigerFlowPo.getAction().equals(btn.getCode()) || bpmTrigerFlowPo.getAction().equals(btn.getAlias())) {
                    bpmTrigerFlowPo.setActionName(btn.getName());
                }
            }

            // Throws, naming the action, when no button matched and no name was present before.
            if (StringUtil.isBlank(bpmTrigerFlowPo.getActionName())) {
                throw new BaseException("按钮【" + bpmTrigerFlowPo.getAction() + "】不存在或已被删除！");
            }
        }
    }

}
