/*
 * Stand-in for the platform's disruptor engine: a com.lmax ring buffer whose single handler runs
 * each published job in order on its own thread. Started with the context, drained and stopped
 * when the context closes.
 */
package com.lc.ibps.base.disruptor.engine;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.ExceptionHandler;
import com.lmax.disruptor.TimeoutException;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

/**
 * <pre>
 * 描述：基于 disruptor 的异步任务引擎。
 * </pre>
 */
@Component
public class DisruptorEngine {

	private static final Logger LOGGER = LoggerFactory.getLogger(DisruptorEngine.class);

	private static final int RING_BUFFER_SIZE = 1024;
	private static final long SHUTDOWN_TIMEOUT_SECONDS = 30;
	private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();

	private static final AtomicInteger RUNNING_ENGINES = new AtomicInteger();

	private Disruptor<Slot> disruptor;

	/** 环形缓冲的槽：放一个待运行的任务。 */
	private static class Slot {
		private DisruptorModel<?> model;
	}

	private static class JobHandler implements EventHandler<Slot> {
		@Override
		public void onEvent(Slot slot, long sequence, boolean endOfBatch) {
			DisruptorModel<?> model = slot.model;
			slot.model = null;
			model.execute();
		}
	}

	/** 任务出错只记日志，处理线程继续运行。 */
	private static class LogExceptionHandler implements ExceptionHandler<Slot> {
		@Override
		public void handleEventException(Throwable ex, long sequence, Slot slot) {
			LOGGER.error("Disruptor job {} failed: {}", sequence, ex.getMessage(), ex);
		}

		@Override
		public void handleOnStartException(Throwable ex) {
			LOGGER.error("Disruptor failed to start: {}", ex.getMessage(), ex);
		}

		@Override
		public void handleOnShutdownException(Throwable ex) {
			LOGGER.error("Disruptor failed to shut down: {}", ex.getMessage(), ex);
		}
	}

	@PostConstruct
	public void start() {
		disruptor = new Disruptor<Slot>(Slot::new, RING_BUFFER_SIZE, runnable -> {
			Thread thread = new Thread(runnable, "disruptor-engine-" + THREAD_NUMBER.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}, ProducerType.MULTI, new BlockingWaitStrategy());
		disruptor.handleEventsWith(new JobHandler());
		disruptor.setDefaultExceptionHandler(new LogExceptionHandler());
		disruptor.start();
		RUNNING_ENGINES.incrementAndGet();
	}

	/**
	 * 停止接收任务，等已发布的任务运行完后停止。
	 */
	@PreDestroy
	public void stop() {
		RUNNING_ENGINES.decrementAndGet();
		try {
			disruptor.shutdown(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			LOGGER.warn("Disruptor jobs still running after {}s, halting.", SHUTDOWN_TIMEOUT_SECONDS);
			disruptor.halt();
		}
	}

	/**
	 * 是否经 disruptor 异步运行（有已启动且未停止的引擎）。
	 */
	public static boolean isDisruptorInvoke() {
		return RUNNING_ENGINES.get() > 0;
	}

	/**
	 * 发布任务，由处理线程按发布顺序运行。
	 */
	public void publishEvent(DisruptorModel<?> model) {
		disruptor.publishEvent((slot, sequence, job) -> slot.model = job, model);
	}
}
