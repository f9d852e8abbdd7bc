/*
 * Stand-in for the platform's timing monitor: times the steps of a call with Spring's StopWatch
 * and logs the table at the chosen level. A "local" watch is kept under its id (so nested
 * calls keep their own), the other kind is one per thread.
 */
package com.lc.ibps.base.core.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

/**
 * <pre>
 * 描述：步骤计时与输出。
 * </pre>
 */
public class StopWatchUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(StopWatchUtil.class);

	private static final Map<String, Watch> LOCAL_WATCHES = new ConcurrentHashMap<String, Watch>();
	private static final ThreadLocal<Watch> THREAD_WATCH = new ThreadLocal<Watch>();

	private static class Watch {
		private final StopWatch stopWatch;
		private final Level level;

		private Watch(String id, Level level, String step, String taskName) {
			this.stopWatch = new StopWatch(step + "#" + id);
			this.level = level;
			this.stopWatch.start(taskName);
		}

		private void stop() {
			if (stopWatch.isRunning()) {
				stopWatch.stop();
			}
		}

		private void startNew(String taskName) {
			stop();
			stopWatch.start(taskName);
		}

		private void print() {
			if (!isEnabled(level)) {
				return;
			}
			String text = stopWatch.prettyPrint();
			switch (level) {
			case ERROR:
				LOGGER.error(text);
				break;
			case WARN:
				LOGGER.warn(text);
				break;
			case INFO:
				LOGGER.info(text);
				break;
			case DEBUG:
				LOGGER.debug(text);
				break;
			default:
				LOGGER.trace(text);
			}
		}
	}

	private static boolean isEnabled(Level level) {
		switch (level) {
		case ERROR:
			return LOGGER.isErrorEnabled();
		case WARN:
			return LOGGER.isWarnEnabled();
		case INFO:
			return LOGGER.isInfoEnabled();
		case DEBUG:
			return LOGGER.isDebugEnabled();
		default:
			return LOGGER.isTraceEnabled();
		}
	}

	/**
	 * 开始当前线程的计时（第一个任务 taskName）。
	 */
	public static void initAndStart(String id, Level level, String step, String taskName) {
		THREAD_WATCH.set(new Watch(id, level, step, taskName));
	}

	/**
	 * 停止当前线程的计时、输出并清除。
	 */
	public static void stopAndPrintAndClean(String step) {
		Watch watch = THREAD_WATCH.get();
		THREAD_WATCH.remove();
		if (watch == null) {
			LOGGER.debug("No stop watch started for step {}", step);
			return;
		}
		watch.stop();
		watch.print();
	}

	/**
	 * 开始以 id 保存的计时（第一个任务 taskName）。
	 */
	public static void initAndStartLocal(String id, Level level, String step, String taskName) {
		LOCAL_WATCHES.put(id, new Watch(id, level, step, taskName));
	}

	/**
	 * 结束 id 计时的当前任务，开始下一个任务 taskName。
	 */
	public static void stopAndStartNewLocal(String id, String step, String taskName) {
		Watch watch = LOCAL_WATCHES.get(id);
		if (watch == null) {
			LOGGER.debug("No stop watch {} started for step {}", id, step);
			return;
		}
		watch.startNew(taskName);
	}

	/**
	 * 停止 id 计时、输出并清除。
	 */
	public static void stopAndPrintLocal(String id, String step) {
		Watch watch = LOCAL_WATCHES.remove(id);
		if (watch == null) {
			LOGGER.debug("No stop watch {} started for step {}", id, step);
			return;
		}
		watch.stop();
		watch.print();
	}
}
