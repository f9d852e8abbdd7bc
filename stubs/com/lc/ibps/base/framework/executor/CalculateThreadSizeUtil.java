/*
 * Stand-in for the platform's thread-count settings: work items per thread and the thread count
 * of a batch pool, from the settings or the machine.
 */
package com.lc.ibps.base.framework.executor;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * <pre>
 * 描述：批量处理的线程数设置。
 * </pre>
 */
public class CalculateThreadSizeUtil {

	/**
	 * 每个线程处理的任务数（设置 bpm.task.batch.thread.work.count，默认 10）。
	 */
	public static int threadWorkCount() {
		return Math.max(1, AppUtil.getProperty("bpm.task.batch.thread.work.count", Integer.class, 10));
	}

	/**
	 * 批量线程池的线程数（设置 bpm.task.batch.thread.max.size，默认为处理器数）。
	 */
	public static int maxThreadSize() {
		return Math.max(1, AppUtil.getProperty("bpm.task.batch.thread.max.size", Integer.class,
				Runtime.getRuntime().availableProcessors()));
	}
}
