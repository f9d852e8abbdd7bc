/*
 * Manages each user's common statements, which are reusable text values grouped by action. It
 * saves them from command JSON or an entity, finds a user's entries or default, and counts uses.
 * Counting runs asynchronously: updateTimes publishes a find-then-update-or-create function to the
 * disruptor engine. Lookups match on action, creator and value. Before save stores an entry marked
 * Y, it cancels the other defaults for the same action and user.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;
import com.lc.ibps.bpmn.service.BpmCommonStatmentService;

import java.util.List;
import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class BpmCommonStatmentServiceImpl implements BpmCommonStatmentService {
	@Resource
	private BpmCommonStatmentRepository bpmCommonStatmentRepository;
	@Resource
	private DisruptorEngine disruptorEngine;
	
	@Override
	public void save(ActionCmd cmd) {
		// When the command carries no business data, nothing is saved.
		BpmCommonStatment bpmCommonStatment=getDomain(cmd);
		if(BeanUtils.isEmpty(bpmCommonStatment)) return;
		bpmCommonStatment.save();
	}
	
	private BpmCommonStatment getDomain(ActionCmd cmd){
		String busData = cmd.getBusData();
		if(BeanUtils.isEmpty(busData))
			return null;
		BpmCommonStatmentPo po = getFromJson(busData);
		// The command's business key becomes the statement id.
		po.setId(cmd.getBusinessKey());
		return bpmCommonStatmentRepository.newInstance(po);
	}
	
	private BpmCommonStatmentPo getFromJson(String busData){
		return JacksonUtil.getDTO(busData, BpmCommonStatmentPo.class);
	}

	@Override
	public List<BpmCommonStatmentPo> findByActionAndUser(String action, String userId) {
		return bpmCommonStatmentRepository.findByParams(action, userId, null, null);
	}

	@Override
	public BpmCommonStatmentPo findDefault(String action, String userId) {
		// Returns the first row flagged Y, or null when there is none. getDefault runs the same
		// query.
		List<BpmCommonStatmentPo> list=bpmCommonStatmentRepository.findByParams(action, userId, null, "Y");
		return BeanUtils.isNotEmpty(list) ? list.get(0) : null;
	}
	
	@Override
	public BpmCommonStatmentPo getDefault(String action, String userId) {
		List<BpmCommonStatmentPo> list=bpmCommonStatmentRepository.findByParams(action, userId, null, "Y");
		return BeanUtils.isNotEmpty(list) ? list.get(0) : null;
	} 

	@Override
	public BpmCommonStatmentPo isExist(BpmCommonStatmentPo po) {
		if(BeanUtils.isEmpty(po))
			return po;
		if(BeanUtils.isEmpty(po.getAction()))
			return po;
		if(BeanUtils.isEmpty(po.getCreateBy()))
			return po;
		// The repository is switched into for-update mode for this single query only.
		bpmCommonStatmentRepository.setForUpdate();
		List<BpmCommonStatmentPo> list=bpmCommonStatmentRepository.findByParams(po.getAction(), po.getCreateBy(), po.getValue(), null);
		bpmCommonStatmentRepository.removeForUpdate();
		return BeanUtils.isNotEmpty(list) ? list.get(0) : po;
	}

	@Override
	public void updataTimes(String content, String userId, String actionName) {
		updateTimes(content, userId, actionName);
	}

	@Override
	public void updateTimes(String content, String userId, String actionName) {
		// Blank content is never counted.
		if (StringUtil.isBlank(content)) {
			return;
		}
		
		// 异步更新常用语使用次数
		DisruptorModel<BpmCommonStatmentPo> model = new DisruptorModel<BpmCommonStatmentPo>();
		 // Runs later on the disruptor with the entity built by buildPo. Example: the first use of
		 // text t by user u at action a creates a row with times 1 and isDefault N. The next use
		 // finds that row and stores times 2.
		 Function<BpmCommonStatmentPo,Void> execution = vo -> {
				if(BeanUtils.isEmpty(vo))
					return null;
				BpmCommonStatmentPo po=isExist(vo);
				BpmCommonStatment bpmCommonStatment = bpmCommonStatmentRepository.newInstance(po);
				if(BeanUtils.isNotEmpty(po.getId())){
					po.setTimes(po.getTimes()+1);//存在就+1
					bpmCommonStatment.update();
				}else{
					po.setIsDefault("N");
					po.setTimes(1);
					bpmCommonStatment.create();
				}
				return null;
		 };
		 // The logging MDC is carried into the event so the asynchronous run keeps the caller's
		 // log context.
		 model.setContext(LogUtil.getMDC());
		 model.setExecution(execution);
		 model.setExecutionInput(buildPo(content, userId, actionName));
		 disruptorEngine.publishEvent(model);
	}

	/**
	 * 设置值
	 * @param content 常用语的值
	 * @param userId 用户
	 * @param actionName 节点名字
	 */
	private BpmCommonStatmentPo buildPo(String content, String userId, String actionName) {
		BpmCommonStatmentPo po=new BpmCommonStatmentPo();
		po.setAction(actionName); //节点名字
		po.setCreateBy(userId); //用户id
		po.setValue(content); //常用语
		return po;
	}

	@Override
	public String save(BpmCommonStatmentPo po) {
		// The duplicate check skips the row with this entity's own id, so editing a statement
		// without changing its value passes.
		List<BpmCommonStatmentPo> bpmCommonStatmentPoList = bpmCommonStatmentRepository.findByParamsOutOfMyself(po.getAction(), po.getCreateBy(), po.getValue(), null, po.getId());

		if(BeanUtils.isNotEmpty(bpmCommonStatmentPoList)){
			throw new BaseException("此常用语已存在！");
		}
		BpmCommonStatment bpmCommonStatment=bpmCommonStatmentRepository.newInstance();
		// An entity without an id is created. One with an id is updated.
		if(BeanUtils.isEmpty(po.getId())){
			if("Y".equals(po.getIsDefault())){//设为默认，把该用户该行的默认改为N
				bpmCommonStatment.cancelOtherDefault(po.getAction(),po.getCreateBy());
			}
			bpmCommonStatment.setData(po);
			bpmCommonStatment.create();
			return "常用语保存成功";
		}
		if("Y".equals(po.getIsDefault())){//设为默认，把该用户该行的默认改为N
			bpmCommonStatment.cancelOtherDefault(po.getAction(),po.getCreateBy());
		}
		bpmCommonStatment.setData(po);
		bpmCommonStatment.update();
		return "常用语编辑成功";
	}

}
