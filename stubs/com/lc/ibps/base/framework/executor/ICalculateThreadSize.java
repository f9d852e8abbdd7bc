/*
 * Stand-in for the platform's thread-count rule: how many threads a pool for a batch gets.
 */
package com.lc.ibps.base.framework.executor;

/**
 * <pre>
 * 描述：计算线程池大小。
 * </pre>
 */
public interface ICalculateThreadSize {

	int calculate();
}
