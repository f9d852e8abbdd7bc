/*
 * Turns workflow identities into user identities. extractBpmIdentity sends every identity to the
 * party service in one translation request and turns the returned executors into employee
 * identities. extractUser flattens that result into string maps, and extractUserGroup joins only
 * the employee entries already present, making no remote call. The party service is looked up from
 * the application context on first use.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.mq.core.constants.MessageType;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BpmIdentityExtractServiceImpl implements BpmIdentityExtractService {

    private static final Logger logger = LoggerFactory.getLogger(BpmIdentityExtractServiceImpl.class);

    private IPartyEntityService partyEntityService;

    /**
     * The bean is fetched on the first call and reused afterwards.
     */
    private IPartyEntityService partyEntityService() {
        if (partyEntityService == null) {
            partyEntityService = AppUtil.getBean(IPartyEntityService.class);
        }
        return partyEntityService;
    }

    /**
     * Joins employee ids and names into one identity; other types are ignored. Example: (u1, Ann),
     * a role and (u2, Bob) give id "u1,u2" and name "Ann,Bob". Null or empty input still returns
     * one identity, with empty id and name.
     */
    public List<BpmIdentity> extractUserGroup(List<BpmIdentity> bpmIdentities) {
        List<BpmIdentity> results = new ArrayList<>();
        StringBuilder userIdBuilder = new StringBuilder();
        StringBuilder userNameBuilder = new StringBuilder();
        if (bpmIdentities != null) {
            for (BpmIdentity bpmIdentity : bpmIdentities) {
                if (bpmIdentity != null && "employee".equals(bpmIdentity.getType())) {
                    userIdBuilder.append(bpmIdentity.getId()).append(",");
                    userNameBuilder.append(bpmIdentity.getName()).append(",");
                }
            }
        }
        // Both builders grow together, so one length check is enough to drop the trailing comma
        // from each.
        if (userIdBuilder.length() > 0) {
            userIdBuilder.setLength(userIdBuilder.length() - 1);
            userNameBuilder.setLength(userNameBuilder.length() - 1);
        }

        String userGroup = userIdBuilder.toString();
        String userGroupName = userNameBuilder.toString();
        BpmIdentity bpmIdentity = new DefaultBpmIdentity();
        bpmIdentity.setId(userGroup);
        bpmIdentity.setName(userGroupName);
        results.add(bpmIdentity);

        return results;
    }

    @Override
    public List<BpmIdentity> extractBpmIdentity(List<BpmIdentity> bpmIdentities) {
        List<BpmIdentity> results = new ArrayList<>();
        if (BeanUtils.isEmpty(bpmIdentities)) {
            return results;
        }
        // The request holds a single translation keyed by a fresh uid, and the response is read
        // back under the same uid.
        PartyEntityTransVo trans = new PartyEntityTransVo();
        String uid = UniqueIdUtil.getId();
        PartyEntityTransVo.TransVo transVo = new PartyEntityTransVo.TransVo(uid);
        trans.getTrans().add(transVo);
        // The LinkedHashMap keeps input order. A repeated id keeps its first position but takes
        // the type of its last occurrence.
        Map<String, String> transUserMap = new LinkedHashMap<String, String>();
        transVo.setTransMap(transUserMap);
        for (BpmIdentity bpmIdentity : bpmIdentities) {
            if (BeanUtils.isEmpty(bpmIdentity)) {
                continue;
            }
            logger.debug("BpmIdentity toString {}", bpmIdentity);
            // Party identities are sent with their group type; every other identity is sent with
            // its own type.
            if ("party".equals(bpmIdentity.getType())) {
                transUserMap.put(bpmIdentity.getId(), bpmIdentity.getGroupType());
            } else {
                transUserMap.put(bpmIdentity.getId(), bpmIdentity.getType());
            }
        }

        APIResult<PartyEntityTransResultVo> result = partyEntityService().trans(trans);
        // A failed remote call aborts with the service's cause instead of returning a partial
        // list.
        if (result.isFailed()) {
            throw new BaseException(result.getCause());
        }
        PartyEntityTransResultVo resultVo = result.getData();
        PartyEntityTransResultVo.TransResultVo vo = resultVo.getTransResultVo(uid);
        // With no result for this uid, or no executors, the list stays empty.
        if (null != vo) {
            List<PartyEntityTransResultVo.TransExecuteObjectVo> executors = vo.getTransResultObjectVos();
            if (BeanUtils.isNotEmpty(executors)) {
                for (PartyEntityTransResultVo.TransExecuteObjectVo executor : executors) {
                    // Every returned executor becomes an "employee" identity carrying its email,
                    // mobile and wechat values.
                    results.add(new DefaultBpmIdentity(executor.getId(), executor.getName(), "employee", executor.getEmail(), executor.getMobile(), executor.getWechat()));
                }
            }
        }
        return results;
    }

    @Override
    public List<Map<String, String>> extractUser(List<BpmIdentity> bpmIdentities) {
        // A null or empty input returns an empty list with no remote call, since
        // extractBpmIdentity returns early.
        List<BpmIdentity> tmpBpmIdentities = this.extractBpmIdentity(bpmIdentities);
        List<Map<String, String>> results = new ArrayList<>();
        for (BpmIdentity bpmIdentity : tmpBpmIdentities) {
            if (BeanUtils.isEmpty(bpmIdentity)) {
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", bpmIdentity.getId());
            map.put("type", bpmIdentity.getType());
            map.put("name", bpmIdentity.getName());
            // Only the email key comes from MessageType.MAIL; the other keys are fixed literals.
            map.put(MessageType.MAIL.getValue(), bpmIdentity.getEmail());
            map.put("mobile", bpmIdentity.getMobile());
            map.put("wcAccount", bpmIdentity.getWcAccount());
            results.add(map);
        }
        return results;
    }

}
