/*
 * Stand-in for the platform's application-context holder: the Spring bean that keeps the
 * running context so that static code can reach beans, publish events and read settings.
 */
package com.lc.ibps.base.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：应用上下文工具：取 bean、发布事件、读取配置（系统属性优先，其次上下文的 Environment）。
 * </pre>
 */
@Component
public class AppUtil implements ApplicationContextAware, DisposableBean {

	private static final Logger LOGGER = LoggerFactory.getLogger(AppUtil.class);

	private static volatile ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	@Override
	public void destroy() {
		context = null;
	}

	private static ApplicationContext context() {
		ApplicationContext ctx = context;
		if (ctx == null) {
			throw new IllegalStateException("The application context is not started.");
		}
		return ctx;
	}

	/**
	 * 按类型取 bean；没有该类型的 bean 时返回 null。
	 */
	public static <T> T getBean(Class<T> beanClass) {
		try {
			return context().getBean(beanClass);
		} catch (NoUniqueBeanDefinitionException e) {
			throw e;
		} catch (NoSuchBeanDefinitionException e) {
			LOGGER.debug("No bean of type {}", beanClass.getName());
			return null;
		}
	}

	/**
	 * 按名称取 bean；没有该名称的 bean 时返回 null。
	 */
	public static Object getBean(String beanName) {
		try {
			return context().getBean(beanName);
		} catch (NoSuchBeanDefinitionException e) {
			LOGGER.debug("No bean named {}", beanName);
			return null;
		}
	}

	public static void publishEvent(ApplicationEvent event) {
		context().publishEvent(event);
	}

	/**
	 * 读取配置：系统属性优先，其次上下文的 Environment（含 bpmn.properties），都没有时取默认值。
	 */
	public static String getProperty(String key, String defaultValue) {
		return getProperty(key, String.class, defaultValue);
	}

	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		String value = System.getProperty(key);
		if (value != null) {
			return DefaultConversionService.getSharedInstance().convert(value, targetType);
		}
		ApplicationContext ctx = context;
		if (ctx == null) {
			return defaultValue;
		}
		return ctx.getEnvironment().getProperty(key, targetType, defaultValue);
	}
}
