/*
 * Stand-in for the platform's bean utility: empty checks over the usual value kinds, and
 * copies of beans (a deep clone by serialization, a shallow copy of the field state).
 */
package com.lc.ibps.base.core.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ReflectionUtils;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * <pre>
 * 描述：bean 工具：判空（null、空白字符串、空集合、空 Map、空数组）与 bean 复制。
 * </pre>
 */
public class BeanUtils {

	/**
	 * null、空白字符串、空集合、空 Map、长度为 0 的数组为空。
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return StringUtils.isBlank((CharSequence) o);
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * 深度克隆：经 Java 序列化复制整个对象图，bean 须可序列化。
	 */
	public static Object cloneBean(Object bean) {
		if (bean == null) {
			return null;
		}
		if (!(bean instanceof Serializable)) {
			throw new BaseException("Bean of " + bean.getClass().getName() + " is not serializable, cannot clone it.");
		}
		return SerializationUtils.clone((Serializable) bean);
	}

	/**
	 * 浅复制：同类的新实例，带上原对象（含父类）的全部实例字段值。
	 */
	public static Object copy(Object bean) {
		if (bean == null) {
			return null;
		}
		Object target = org.springframework.beans.BeanUtils.instantiateClass(bean.getClass());
		ReflectionUtils.doWithFields(bean.getClass(), field -> copyField(field, bean, target),
				field -> !Modifier.isStatic(field.getModifiers()));
		return target;
	}

	/**
	 * Maps are copied, so the copy's entries can change without touching the source's.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void copyField(Field field, Object source, Object target) {
		ReflectionUtils.makeAccessible(field);
		Object value = ReflectionUtils.getField(field, source);
		if (value instanceof Map) {
			value = new java.util.HashMap((Map) value);
		}
		ReflectionUtils.setField(field, target, value);
	}
}
