/*
 * Runs a node handler written as "beanName.method". It splits the text at the last dot, gets the
 * bean from the application context, finds a public one-argument method that accepts the action
 * command, and invokes it. Exceptions thrown inside the handler reach the caller unwrapped.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <pre>
 * 描述：节点前置、后置处理器的执行工具。
 * 处理器写作“beanName.method”：取容器中名为 beanName 的 bean，调用其以动作命令为唯一参数的公共方法 method。
 * </pre>
 */
public class HandlerUtil {

	/**
	 * 执行处理器。
	 *
	 * @param actionCmd 当前的动作命令，作为参数传给处理器方法
	 * @param handler 处理器，格式为 beanName.method
	 * @throws Exception 处理器格式不对、bean 或方法不存在，或处理器方法抛出的异常
	 */
	public static void invokeHandler(ActionCmd actionCmd, String handler) throws Exception {
		// Splitting at the last dot lets bean names contain dots: "a.b.run" gives bean "a.b" and
		// method "run". An index of -1 (no dot) or 0 (leading dot) is rejected, and so is a
		// trailing dot, which would leave an empty method name.
		int index = handler.lastIndexOf('.');
		if (index <= 0 || index == handler.length() - 1) {
			throw new BaseException("处理器【" + handler + "】的格式应为 beanName.method！");
		}
		String beanName = handler.substring(0, index);
		String methodName = handler.substring(index + 1);
		Object bean = AppUtil.getBean(beanName);
		if (bean == null) {
			throw new BaseException("处理器【" + handler + "】的bean【" + beanName + "】不存在！");
		}
		// The lookup uses the command's runtime class, so a handler parameter declared as a
		// supertype or interface of that class also matches.
		Method method = findMethod(bean.getClass(), methodName, actionCmd.getClass());
		if (method == null) {
			throw new BaseException("处理器【" + handler + "】没有以动作命令为参数的方法【" + methodName + "】！");
		}
		try {
			method.invoke(bean, actionCmd);
		} catch (InvocationTargetException e) {
			// 抛出处理器方法自己的异常
			Throwable target = e.getTargetException();
			if (target instanceof Exception) {
				throw (Exception) target;
			}
			if (target instanceof Error) {
				throw (Error) target;
			}
			// A Throwable that is neither an Exception nor an Error is wrapped so that it still
			// fits the declared throws clause.
			throw new BaseException(target);
		}
	}

	private static Method findMethod(Class<?> beanClass, String methodName, Class<?> cmdClass) {
		// getMethods covers public methods, inherited ones included, and returns them in no fixed
		// order. When several overloads fit, which one is picked is not defined.
		for (Method method : beanClass.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == 1
					&& method.getParameterTypes()[0].isAssignableFrom(cmdClass)) {
				return method;
			}
		}
		return null;
	}
}
