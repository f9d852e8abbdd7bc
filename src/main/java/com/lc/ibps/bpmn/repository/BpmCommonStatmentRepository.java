package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

import java.util.List;

/**
 * <pre> 
 * 描述：常用语 仓库接口
 * </pre>
 */
public interface BpmCommonStatmentRepository extends IRepository<String, BpmCommonStatmentPo, BpmCommonStatment> {

	/**
	 * 按动作、用户查询常用语，使用次数多的在前；value、isDefault 为空时不作条件
	 */
	List<BpmCommonStatmentPo> findByParams(String action, String createBy, String value, String isDefault);

	/**
	 * 同 findByParams，但排除ID为 id 的常用语
	 */
	List<BpmCommonStatmentPo> findByParamsOutOfMyself(String action, String createBy, String value, String isDefault, String id);
}
