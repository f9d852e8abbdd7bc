/*
 * Holds the settings of one user-calculation step, read from JSON by parse. It turns them into the
 * XML element written into the process definition and into a UserCalcPluginDefine used at run
 * time. Until parse runs, settings is empty, so the XML has no attributes and the define uses or.
 * All three methods synchronize on the instance, so a parse cannot interleave with a read.
 */
package com.lc.ibps.bpmn.plugin.core.context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.plugin.context.IPluginParser;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.plugin.core.def.UserCalcPluginDefine;

import cn.hutool.core.convert.Convert;

/**
 * <pre>
 * 描述：人员计算插件上下文（人员分配规则中的一项计算）。
 * 设置为 {"pluginType":"user","source":"spec","userIds":"u1,u2","logicCal":"or"} 形式的JSON，
 * 在流程定义中写为元素 bpm:类型，其余设置为属性；插件定义为 UserCalcPluginDefine。
 * 子类给出插件类型（解析器 bean 名为 类型+PluginContext，prototype 作用域）和计算人员的插件类。
 * </pre>
 */
public abstract class AbstractUserCalcPluginContext implements IUserQueryPluginContext, IPluginParser {

	private static final Namespace BPM_NS = Namespace.get("bpm", "http://www.bpmhome.cn/bpm");
	private static final String PLUGIN_TYPE = "pluginType";
	private static final String LOGIC_CAL = "logicCal";

	/** 设置（不含插件类型） */
	private Map<String, String> settings = new LinkedHashMap<String, String>();

	/**
	 * 插件类型，即流程定义中元素的本地名（user、role、org...）
	 */
	protected abstract String getPluginType();

	/**
	 * parse builds a fresh map, drops pluginType and null values, converts the rest to strings,
	 * then swaps the map in whole, so a failed parse keeps the old settings. For example,
	 * {"pluginType":"role","roleIds":"r1","n":3,"x":null} gives {roleIds=r1, n=3}.
	 */
	@Override
	public synchronized void parse(String json) {
		Map<String, String> parsed = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> entry : JacksonUtil.toMap(json).entrySet()) {
			if (!PLUGIN_TYPE.equals(entry.getKey()) && entry.getValue() != null) {
				parsed.put(entry.getKey(), Convert.toStr(entry.getValue()));
			}
		}
		settings = parsed;
	}

	@Override
	public synchronized String getPluginXml() {
		// The attributes follow the order in which parse met the keys, since settings is a
		// LinkedHashMap.
		Element element = DocumentHelper.createElement(QName.get(getPluginType(), BPM_NS));
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			element.addAttribute(entry.getKey(), entry.getValue());
		}
		return element.asXML();
	}

	@Override
	public synchronized Object getBpmPluginDefine() {
		// A missing or blank logicCal becomes or, and any other value is trimmed, so " and "
		// becomes and. The settings are copied, so a later parse does not change a define already
		// returned.
		String logicCal = settings.get(LOGIC_CAL);
		return new UserCalcPluginDefine(getPluginType(),
				StringUtil.isBlank(logicCal) ? UserCalcPluginDefine.LOGIC_OR : logicCal.trim(),
				new LinkedHashMap<String, String>(settings));
	}

}
