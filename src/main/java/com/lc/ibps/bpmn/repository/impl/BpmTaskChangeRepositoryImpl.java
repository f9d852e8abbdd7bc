/*
 * Stores and reads task change records, the main rows whose assignee details live in the
 * change-assign repository. Neither dependency is injected. Each private accessor fetches its bean
 * from AppUtil on first call and keeps it in a field, so code here must use the accessors rather
 * than the fields. loadCascade and findUserByTask both join a change to its detail rows by calling
 * findByMainId with the change id.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.builder.BpmTaskChangeAssignBuilder;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：BPM_TASK_CHANGE
服务实现类
 * </pre>
 */
@Repository
public class BpmTaskChangeRepositoryImpl extends AbstractRepository<String,BpmTaskChangePo,BpmTaskChange> implements BpmTaskChangeRepository {
	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao;
	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;	
	
	/**
	 * Returns the kept DAO, looking it up once from the application context while the field is
	 * still null; getQueryDao depends on this as well.
	 */
	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao(){
		if(bpmTaskChangeQueryDao == null){
			bpmTaskChangeQueryDao=AppUtil.getBean(BpmTaskChangeQueryDao.class);
		}
		return bpmTaskChangeQueryDao;
	}
	
	
	/**
	 * Same lazy lookup as the DAO accessor, for the repository that holds the assignee detail
	 * rows.
	 */
	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository(){
		if(bpmTaskChangeAssignRepository == null){
			bpmTaskChangeAssignRepository=AppUtil.getBean(BpmTaskChangeAssignRepository.class);
		}
		return bpmTaskChangeAssignRepository;
	}

	@Override
	protected Class<BpmTaskChangePo> getPoClass() {
		return BpmTaskChangePo.class;
	}

	@Override
	public BpmTaskChange newInstance() {
		BpmTaskChangePo po = new BpmTaskChangePo();
		BpmTaskChange bpmTaskChange = new BpmTaskChange();
		bpmTaskChange.setData(po);
		return bpmTaskChange;
	}

	@Override
	public BpmTaskChange newInstance(BpmTaskChangePo po) {
		BpmTaskChange bpmTaskChange = new BpmTaskChange();
		bpmTaskChange.setData(po);
		return bpmTaskChange;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangePo> getQueryDao() {
		return bpmTaskChangeQueryDao();
	}
	
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public BpmTaskChangePo loadCascade(String id) {
		// An empty id skips every lookup and returns null, the same result as an id with no stored
		// record.
		BpmTaskChangePo bpmTaskChangePo = null;
		if(StringUtil.isNotEmpty(id)){
			bpmTaskChangePo = get(id);
			if(bpmTaskChangePo == null){
				return null;
			}
			//加载（BPM_TASK_CHANGE_ASSIGN）
			List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList = bpmTaskChangeAssignRepository().findByMainId(id);
			// The detail rows are passed through BpmTaskChangeAssignBuilder.build before being
			// attached to the parent record.
			BpmTaskChangeAssignBuilder.build(bpmTaskChangeAssignPoList);
			//设置下级表数据
			bpmTaskChangePo.setBpmTaskChangeAssignPoList(bpmTaskChangeAssignPoList);
		}
		return bpmTaskChangePo;
	}
	
	@Override
	public String getStatus(String taskId, String currentUserId,String changeStatusRunning) {
		return String.valueOf(bpmTaskChangeQueryDao().getStatus(taskId, currentUserId, changeStatusRunning));
	}

	/**
	 * Flattens each detail row of every matching change into a map with keys employee (the
	 * detail's type), oid (the change owner) and id (the executor). For example, two changes with
	 * three detail rows each give six maps, with oid repeated for each change. An empty taskId, or
	 * no matching change, gives an empty list. One detail query runs per change row.
	 */
	@Override
	public List<Map<String, String>> findUserByTask(String taskId,String changeStatus) {
		//存储对应关系
		List<Map<String,String>> rs = new ArrayList<Map<String,String>>();
		//校验任务ID不为空
		if(StringUtil.isNotEmpty(taskId)){
			//查询改变执行人主表数据
			List<BpmTaskChangePo> bpmTaskChangePoList = findByTask(taskId, changeStatus);
			//校验数据是存在
			if(BeanUtils.isNotEmpty(bpmTaskChangePoList)){
				//改派执行人明细
				List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList = null;
				Map<String,String> map = null;
				//循环主表数据，再循环其下级明细
				for(BpmTaskChangePo bpmTaskChangePo:bpmTaskChangePoList){
					//获取子表明细数据
					bpmTaskChangeAssignPoList = bpmTaskChangeAssignRepository().findByMainId(bpmTaskChangePo.getId());
					//循环封装数据
					for(BpmTaskChangeAssignPo bpmTaskChangeAssignPo:bpmTaskChangeAssignPoList){
						//封装执行人信息
						map = new HashMap<String,String>();
						map.put("employee", bpmTaskChangeAssignPo.getType());
						map.put("oid", bpmTaskChangePo.getOwnerId());
						map.put("id", bpmTaskChangeAssignPo.getExecutor());
						rs.add(map);
					}
				}
			}
		}
		return rs;
	}

	@Override
	public List<BpmTaskChangePo> findByTask(String taskId, String changeStatus) {
		// Filters by both task id and change status. The status given to findUserByTask is passed
		// here and selects which changes get expanded.
		return this.findByKey("findByTask", "findIdsByTask", b().a("taskId", taskId).a("status", changeStatus).p());
	}


	@Override
	public List<BpmTaskChangePo> findByInst(List<String> instList) {
		return this.findByKey("findByInst", "findIdsByInst", b().a("instList", instList).p());
	}


	@Override
	public Integer queryCount(QueryFilter queryFilter) {
		// Counts using only the filter's parameter map, so a null queryFilter throws
		// NullPointerException here.
		return bpmTaskChangeQueryDao().countByKey("queryCount", queryFilter.getParams());
	}
}
