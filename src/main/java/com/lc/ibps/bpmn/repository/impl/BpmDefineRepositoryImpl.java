/*
 * Repository for process definitions. It attaches each definition's XML in findAll and forwards
 * key, id and call-activity lookups to BpmDefineQueryDao. For non-super users it limits queries to
 * the definition keys BpmAuthRepository grants them. It also rebuilds a BpmDefinePo from an
 * exported XML document through a recursive walk: fill maps child elements onto writable bean
 * properties, and read converts each element by the property's declared type, calling fill again
 * for nested beans.
 */
package com.lc.ibps.bpmn.repository.impl;

import cn.hutool.core.date.DateUtil;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefine;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmAuthRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmDefineXmlRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.stereotype.Repository;

/**
 * <pre> 
 * 描述：流程定义 仓库实现类
 * 导出的流程定义文件（XML）：根元素下每个子元素写入流程定义的同名属性，例如
 * &lt;bpmDefine&gt;&lt;defKey&gt;leave&lt;/defKey&gt;&lt;name&gt;请假&lt;/name&gt;&lt;status&gt;deploy&lt;/status&gt;
 *   &lt;bpmnXml&gt;&lt;![CDATA[...]]&gt;&lt;/bpmnXml&gt;&lt;defXml&gt;&lt;![CDATA[...]]&gt;&lt;/defXml&gt;
 *   &lt;reminders&gt;&lt;reminder&gt;&lt;nodeId&gt;..&lt;/nodeId&gt;&lt;supervise&gt;..&lt;/supervise&gt;&lt;/reminder&gt;&lt;/reminders&gt;
 *   &lt;trigerFlows&gt;&lt;trigerFlow&gt;..&lt;bpmTrigerParamPoList&gt;&lt;param&gt;..&lt;/param&gt;&lt;/bpmTrigerParamPoList&gt;&lt;/trigerFlow&gt;&lt;/trigerFlows&gt;
 *   &lt;auths&gt;&lt;auth&gt;&lt;rightsOwnerList&gt;&lt;owner type="employee" alias="zhangsan"/&gt;&lt;/rightsOwnerList&gt;
 *     &lt;rightsDefList&gt;&lt;def defKey="leave" defName="请假"/&gt;&lt;/rightsDefList&gt;&lt;/auth&gt;&lt;/auths&gt;
 * &lt;/bpmDefine&gt;
 * 列表属性的每个子元素为一项（元素名不限）；对象属性同样按子元素填写；Map 项取元素的属性和子元素文本。
 * </pre>
 */
@Repository
public class BpmDefineRepositoryImpl extends AbstractRepository<String, BpmDefinePo, BpmDefine> implements BpmDefineRepository {
	@Resource
	private BpmDefineQueryDao bpmDefineQueryDao;
	@Resource
	private BpmAuthRepository bpmAuthRepository;
	@Resource
	private BpmDefineXmlRepository bpmDefineXmlRepository;

	@Override
	protected Class<BpmDefinePo> getPoClass() {
		return BpmDefinePo.class;
	}

	@Override
	public BpmDefine newInstance() {
		BpmDefinePo po = new BpmDefinePo();
		BpmDefine bpmDefine = new BpmDefine();
		bpmDefine.setData(po);
		return bpmDefine;
	}

	@Override
	public BpmDefine newInstance(BpmDefinePo po) {
		BpmDefine bpmDefine = new BpmDefine();
		bpmDefine.setData(po);
		return bpmDefine;
	}

	@Override
	protected IQueryDao<String, BpmDefinePo> getQueryDao() {
		return bpmDefineQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	/**
	 * 全部流程定义，各带其XML（流程定义的更新连同XML写回）
	 */
	@Override
	public List<BpmDefinePo> findAll() {
		// After the inherited load, one further XML lookup is made per definition, keyed by defId.
		List<BpmDefinePo> list = super.findAll();
		for (BpmDefinePo po : list) {
			po.setBpmDefineXmlPo(bpmDefineXmlRepository.get(po.getDefId()));
		}
		return list;
	}

	@Override
	public BpmDefinePo getByDefKey(String defKey, boolean needXml) {
		return bpmDefineQueryDao.getByDefKey(defKey, needXml);
	}

	/**
	 * The one-argument form never loads the XML; it equals getByDefId(defId, false).
	 */
	@Override
	public BpmDefinePo getByDefId(String defId) {
		return bpmDefineQueryDao.getByDefId(defId, false);
	}

	@Override
	public BpmDefinePo getByDefId(String defId, boolean needXml) {
		return bpmDefineQueryDao.getByDefId(defId, needXml);
	}

	@Override
	public List<BpmDefinePo> findByDefKey(String defKey) {
		return bpmDefineQueryDao.findByDefKey(defKey);
	}

	@Override
	public List<BpmDefinePo> findCallActivity(String defId) {
		return bpmDefineQueryDao.findCallActivity(defId);
	}

	@Override
	public BpmDefinePo getCallActivity(String parentDefId, String parentNodeId, String srcDefId) {
		return bpmDefineQueryDao.getCallActivity(parentDefId, parentNodeId, srcDefId);
	}

	@Override
	public Integer getMaxVersion(String defKey) {
		return bpmDefineQueryDao.getMaxVersion(defKey);
	}

	@Override
	public BpmDefinePo getByBpmnDefId(String bpmnDefId) {
		return bpmDefineQueryDao.getByBpmnDefId(bpmnDefId);
	}

	@Override
	public String getDefIdByBpmnDefId(String bpmnDefId) {
		// Returns null instead of failing when no definition has that BPMN definition id.
		BpmDefinePo po = getByBpmnDefId(bpmnDefId);
		return po == null ? null : po.getDefId();
	}

	@Override
	public List<BpmDefinePo> findByBoCodes(String... boCodes) {
		return bpmDefineQueryDao.findByBoCodes(boCodes);
	}

	@Override
	public List<BpmDefinePo> query(QueryFilter queryFilter, String userId, boolean isSuper) {
		// Super users get the filter unchanged. Other users are limited to the DEF_KEY_ values
		// from their authorizations, and the caller's queryFilter is modified in place.
		if (!isSuper) {
			List<String> defKeys = bpmAuthRepository.findDefKeysByUserId(userId);
			// With no granted keys, an empty list is returned before any query runs, since the IN
			// filter would have no values.
			if (defKeys.isEmpty()) {
				return new ArrayList<BpmDefinePo>();
			}
			queryFilter.addFilterWithRealValue("DEF_KEY_", defKeys, defKeys, QueryOP.IN);
		}
		return query(queryFilter);
	}

	@Override
	public BpmDefinePo parse(String text, DataFormat format) {
		// Only XML is accepted. Any other format, including null, throws a BaseException naming
		// it.
		if (format != DataFormat.XML) {
			throw new BaseException("不支持的流程定义格式：" + format);
		}
		BpmDefinePo po = new BpmDefinePo();
		// Reading starts below the root element, and the root's own name is not checked.
		fill(po, Dom4jUtil.loadXml(text).getRootElement());
		return po;
	}

	/**
	 * 元素的子元素写入对象的同名属性
	 */
	private void fill(Object bean, Element element) {
		// Child elements without a matching writable property are skipped silently. A repeated
		// child name overwrites the value set by the earlier one.
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		for (Element child : element.elements()) {
			String name = child.getName();
			if (!wrapper.isWritableProperty(name)) {
				continue;
			}
			Object value = read(wrapper.getPropertyTypeDescriptor(name), child);
			// A null result from read leaves the property's current value untouched.
			if (value != null) {
				wrapper.setPropertyValue(name, value);
			}
		}
	}

	/**
	 * The conversion is chosen by the declared property type, checked in this order: collection,
	 * map, simple value, and finally any other class as a nested bean.
	 */
	private Object read(TypeDescriptor type, Element element) {
		if (type.isCollection()) {
			// Every child element becomes one list item whatever its name, read with the
			// collection's element type.
			List<Object> items = new ArrayList<Object>();
			for (Element item : element.elements()) {
				items.add(read(type.getElementTypeDescriptor(), item));
			}
			return items;
		}
		if (type.isMap()) {
			// Attributes are entered first, then child element texts, so a child with the same
			// name as an attribute replaces it. For example, <def defKey="leave"/> gives
			// {defKey=leave}.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Attribute attribute : element.attributes()) {
				map.put(attribute.getName(), attribute.getValue());
			}
			for (Element entry : element.elements()) {
				map.put(entry.getName(), entry.getText());
			}
			return map;
		}
		Class<?> clazz = type.getType();
		if (BeanUtils.isSimpleValueType(clazz)) {
			String text = element.getText();
			// Blank text yields null for non-String simple types, so an empty element for, say, an
			// Integer property is skipped instead of converted. A String property keeps the text
			// as written, blanks included.
			if (StringUtil.isBlank(text) && !String.class.equals(clazz)) {
				return null;
			}
			// Dates are parsed from the trimmed text with hutool's DateUtil.parse. Every other
			// simple type is returned as the raw string, and the BeanWrapper converts it to the
			// property type when setting it.
			return Date.class.isAssignableFrom(clazz) ? DateUtil.parse(text.trim()) : text;
		}
		// instantiateClass needs a no-argument constructor. The new bean is filled from this
		// element's children and returned even when none of them matched.
		Object bean = BeanUtils.instantiateClass(clazz);
		fill(bean, element);
		return bean;
	}
}
