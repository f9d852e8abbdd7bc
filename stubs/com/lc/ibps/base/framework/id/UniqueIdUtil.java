/*
 * Stand-in for the platform's id generator: unique, time-ordered ids as text (hutool's
 * snowflake sequence: time, worker and a per-millisecond counter).
 */
package com.lc.ibps.base.framework.id;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

/**
 * <pre>
 * 描述：唯一 id 生成。
 * </pre>
 */
public class UniqueIdUtil {

	private static final Snowflake SNOWFLAKE = IdUtil.getSnowflake(1, 1);

	public static String getId() {
		return SNOWFLAKE.nextIdStr();
	}
}
