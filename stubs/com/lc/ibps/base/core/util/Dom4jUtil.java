/*
 * Stand-in for the platform's dom4j utility: parses XML text into a dom4j document with
 * external entities and DTDs switched off, and reads attribute values.
 */
package com.lc.ibps.base.core.util;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * <pre>
 * 描述：dom4j 的 XML 工具（不解析外部实体）。
 * </pre>
 */
public class Dom4jUtil {

	public static Document loadXml(String xml) {
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setEncoding("UTF-8");
			return reader.read(new StringReader(xml));
		} catch (SAXException | DocumentException e) {
			throw new BaseException(e);
		}
	}

	/**
	 * 元素的属性值；没有该属性时为空字符串。
	 */
	public static String getString(Element element, String attrName) {
		String value = element.attributeValue(attrName);
		return value == null ? "" : value.trim();
	}
}
