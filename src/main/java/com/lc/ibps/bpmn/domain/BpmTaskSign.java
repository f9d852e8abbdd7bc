/*
 * Keeps the countersign rows of a process task, one row per instance, node, batch and index. Each
 * row records the vote, the task holding that slot, the sign result and a comma-separated
 * privilege list. Most update methods share one pattern: switch the repository into for-update
 * mode, read the single stored row, switch it back, change a few fields, make that row this
 * object's data and call update. Bulk deletes find rows by instance, node or task and delete them
 * by id. The class is transactional and prototype scoped, so each instance carries its own current
 * data.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * <pre> 
 * 描述：任务加签表 领域模型实现类
 * 构建组：x7-bpmn2
 * </pre>
 */
@Transactional
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class BpmTaskSign extends AbstractDomain<String, BpmTaskSignPo> {

	private BpmTaskSignDao bpmTaskSignDao;
	private BpmTaskSignRepository bpmTaskSignRepository;
	private BpmTaskSignQueryDao bpmTaskSignQueryDao;

	private BpmTaskSignDao bpmTaskSignDao() {
		if (bpmTaskSignDao == null) {
			bpmTaskSignDao = AppUtil.getBean(BpmTaskSignDao.class);
		}
		return bpmTaskSignDao;

	}
	private BpmTaskSignRepository bpmTaskSignRepository() {
		if (bpmTaskSignRepository == null) {
			bpmTaskSignRepository = AppUtil.getBean(BpmTaskSignRepository.class);
		}
		return bpmTaskSignRepository;
	}
	private BpmTaskSignQueryDao bpmTaskSignQueryDao() {
		if (bpmTaskSignQueryDao == null) {
			bpmTaskSignQueryDao = AppUtil.getBean(BpmTaskSignQueryDao.class);
		}
		return bpmTaskSignQueryDao;
	}
	@Override
	protected void init() {

	}

	@Override
	protected IDao<String, BpmTaskSignPo> getInternalDao() {
		return bpmTaskSignDao();
	}

	@Override
	protected IQueryDao<String, BpmTaskSignPo> getInternalQueryDao() {
		return bpmTaskSignQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	public void delByInstNode(String instId,String nodeId) {
		List<BpmTaskSignPo> list=bpmTaskSignRepository().getVoteByInstNode(instId, nodeId,null);
		for(BpmTaskSignPo bpmTaskSignPo:list) {
			this.delete(bpmTaskSignPo.getId());	
		}
	}
	
	public void delByInst(List<String> instList) {
		// Takes a list of instance ids, so the rows of several instances are removed in one call;
		// an empty result deletes nothing.
		List<BpmTaskSignPo> list=bpmTaskSignRepository().findByInstId(instList);
		for(BpmTaskSignPo bpmTaskSignPo:list) {
			this.delete(bpmTaskSignPo.getId());
		}
	}
	
	/**
	 * 投票处理。
	 * 
	 * @param curUser
	 */
	public void vote(String curUser) {
		// The lookup keys and the new vote result come from data already set on this object. A row
		// carrying instId, nodeId, index, batch, taskId and voteResult must be set before calling.
		String instId = this.getData().getInstId();
		String nodeId=this.getData().getNodeId();
		String taskId=this.getData().getTaskId();
		Integer index=this.getData().getIndex();
		String voteResult = this.getData().getVoteResult();
		// The for-update flag brackets only this one read and is cleared right after, so later
		// repository calls run without it.
		bpmTaskSignRepository().setForUpdate();
		BpmTaskSignPo signData=bpmTaskSignRepository().getByInstNodeIdx(instId,nodeId,index,this.getData().getBatch());
		bpmTaskSignRepository().removeForUpdate();
		signData.setVoteResult(voteResult);
		// A null current user is stored as voter "-1". Only vote result, voter, task id and vote
		// time are copied onto the stored row; its other columns keep their saved values.
		signData.setVoteId(curUser != null ? curUser : "-1");
		signData.setTaskId(taskId);
		signData.setVoteTime(new Date());
		// The stored row replaces this object's data, so after the call getData() returns the
		// updated row rather than the one set before.
		this.setData(signData);
		this.update();
	}
	
	/**
	 * 设置会签顺序的任务id
	 * @param batch
	 * @param idx
	 * @param taskId
	 */
	public void setSequentialTaskId(String batch,Integer idx,String taskId) {
		bpmTaskSignRepository().setForUpdate();
		// Picks the row by batch and position within it, and records which task now holds that
		// sequential slot.
		BpmTaskSignPo signData=bpmTaskSignRepository().getByBatchIdx(batch,idx);
		bpmTaskSignRepository().removeForUpdate();
		signData.setTaskId(taskId);
		this.setData(signData);
		this.update();
	}
	
	
	/**
	 * 根据当前任务id删除相关的加签信息。
	 * 
	 * @param taskId
	 */
	public void delByTask(String taskId) {
		List<BpmTaskSignPo> list=bpmTaskSignRepository().findByTaskId(taskId);
		for(BpmTaskSignPo bpmTaskSignPo:list) {
			this.delete(bpmTaskSignPo.getId());
		}
	}
	
	/**
	 * 根据任务id设置任务的审批结果
	 * 
	 * @param taskId
	 * @param loopCounter
	 * @param signResult
	 */
	public void setSignResult(String taskId,Integer loopCounter,String signResult){
		bpmTaskSignRepository().setForUpdate();
		BpmTaskSignPo signData=bpmTaskSignRepository().getByTaskId(taskId,loopCounter);
		bpmTaskSignRepository().removeForUpdate();
		signData.setSignResult(signResult);
		this.setData(signData);
		this.update();		
	}
	
	/**
	 * 在已加签节点设置权限
	 * @param taskId
	 * @param loopCounter
	 * @param privilege
	 */
	public void setPrivilege(String taskId,Integer loopCounter,String privilege){
		bpmTaskSignRepository().setForUpdate();
		BpmTaskSignPo signData=bpmTaskSignRepository().getByTaskId(taskId,loopCounter);
		bpmTaskSignRepository().removeForUpdate();
		// An empty privilege list takes the value as it is; otherwise the value is appended after
		// a comma. For example, "a" plus "b" gives "a,b", and adding the same value twice gives
		// "a,a".
		if (BeanUtils.isEmpty(signData.getPrivilege())) {
			signData.setPrivilege(privilege);
		} else {
			signData.setPrivilege(signData.getPrivilege()+","+privilege);
		}
		this.setData(signData);
		this.update();
	}
	
	/**
	 * 在已加签节点设置权限
	 * @param taskId
	 * @param privilege
	 * @param isSuper
	 * @param uid
	 */
	public void setPrivilege(String taskId,String privilege,Boolean isSuper,String uid){
		bpmTaskSignRepository().setForUpdate();
		BpmTaskSignPo signData=bpmTaskSignRepository().getByTaskId(taskId,uid);
		bpmTaskSignRepository().removeForUpdate();
		// When isSuper is true and no row matches the task and user, the method returns without
		// any change; when isSuper is false, the row is used as found.
		if(isSuper && BeanUtils.isEmpty(signData)) {
			return;
		}
		if (BeanUtils.isEmpty(signData.getPrivilege())) {
			signData.setPrivilege(privilege);
		} else {
			signData.setPrivilege(signData.getPrivilege()+","+privilege);
		}
		this.setData(signData);
		this.update();
	}
	

	/**
	 * Works on the row given by the caller, without the locked re-read of the other overloads,
	 * then makes it this object's data and updates it.
	 */
	public void setPrivilege(BpmTaskSignPo bpmTaskSignPo,String privilege){
		if (BeanUtils.isEmpty(bpmTaskSignPo.getPrivilege())) {
			bpmTaskSignPo.setPrivilege(privilege);
		} else {
			bpmTaskSignPo.setPrivilege(bpmTaskSignPo.getPrivilege()+","+privilege);
		}
		this.setData(bpmTaskSignPo);
		this.update();
	}

}
