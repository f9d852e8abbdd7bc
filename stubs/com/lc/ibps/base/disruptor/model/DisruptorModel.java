/*
 * Stand-in for the platform's disruptor job: a function, its input and the log context (MDC) of
 * the caller, run later on the disruptor's thread.
 */
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

import com.lc.ibps.base.core.util.LogUtil;

/**
 * <pre>
 * 描述：异步任务模型。
 * </pre>
 */
public class DisruptorModel<T> {

	private Map<String, String> context;
	private Function<T, Void> execution;
	private T executionInput;

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public void setExecution(Function<T, Void> execution) {
		this.execution = execution;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}

	/**
	 * 以调用方的日志上下文运行任务。
	 */
	public void execute() {
		LogUtil.setMDC(context);
		try {
			execution.apply(executionInput);
		} finally {
			LogUtil.setMDC(null);
		}
	}
}
