/*
 * Stand-in for the platform's executor factory: a fixed pool sized for one batch, and two pools
 * shared by all batches (512 and 1024 threads). Threads are daemons and leave when idle.
 */
package com.lc.ibps.base.framework.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 * 描述：线程池工厂。
 * </pre>
 */
public class ExecutorServiceFactory {

	private static final long KEEP_ALIVE_SECONDS = 60;

	private static volatile ExecutorService shared512;
	private static volatile ExecutorService shared1024;

	private static ExecutorService newPool(String name, int size) {
		AtomicInteger number = new AtomicInteger();
		ThreadFactory threadFactory = runnable -> {
			Thread thread = new Thread(runnable, name + "-" + number.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		};
		ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), threadFactory);
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	/**
	 * 按给定规则计算线程数的新线程池。
	 */
	public static ExecutorService createFixedExecutorService(ICalculateThreadSize calculateThreadSize) {
		return newPool("batch", Math.max(1, calculateThreadSize.calculate()));
	}

	public static ExecutorService getShared512ExecutorService() {
		if (shared512 == null) {
			synchronized (ExecutorServiceFactory.class) {
				if (shared512 == null) {
					shared512 = newPool("shared512", 512);
				}
			}
		}
		return shared512;
	}

	public static ExecutorService getShared1024ExecutorService() {
		if (shared1024 == null) {
			synchronized (ExecutorServiceFactory.class) {
				if (shared1024 == null) {
					shared1024 = newPool("shared1024", 1024);
				}
			}
		}
		return shared1024;
	}
}
