/*
 * Stand-in for the platform's multi-task executor: runs named tasks on a pool, waits for all of
 * them and keeps each task's outcome (the exception it returned or threw, or null).
 */
package com.lc.ibps.base.framework.executor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 描述：多任务并行执行器。
 * </pre>
 */
public class MultiTaskExecutor {

	private static final Logger LOGGER = LoggerFactory.getLogger(MultiTaskExecutor.class);

	private final String name;
	private final ExecutorService executorService;
	private final Map<String, Callable<Exception>> tasks = new LinkedHashMap<String, Callable<Exception>>();
	private final Map<String, Future<Exception>> futures = new LinkedHashMap<String, Future<Exception>>();
	private final Map<String, Exception> results = new LinkedHashMap<String, Exception>();

	public MultiTaskExecutor(String name, ExecutorService executorService) {
		this.name = name;
		this.executorService = executorService;
	}

	public void addTask(String key, Callable<Exception> task) {
		tasks.put(key, task);
	}

	/**
	 * 提交全部任务。
	 */
	public void start() {
		LOGGER.debug("{}: starting {} tasks", name, tasks.size());
		for (Map.Entry<String, Callable<Exception>> task : tasks.entrySet()) {
			futures.put(task.getKey(), executorService.submit(task.getValue()));
		}
	}

	/**
	 * 等待全部任务结束，记下各任务的结果。
	 */
	public void waitForTasks() {
		for (Map.Entry<String, Future<Exception>> future : futures.entrySet()) {
			Exception outcome;
			try {
				outcome = future.getValue().get();
			} catch (ExecutionException e) {
				outcome = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				outcome = e;
			}
			results.put(future.getKey(), outcome);
		}
		LOGGER.debug("{}: {} tasks done", name, results.size());
	}

	/**
	 * 各任务的结果：任务名 → 异常（成功为 null）。
	 */
	public Map<String, Exception> getResults() {
		return results;
	}
}
