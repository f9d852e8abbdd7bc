/*
 * Stand-in for the platform's dynamic data-source holder: the data source (alias and database
 * type) that the current thread works on, when it has switched away from the default one.
 */
package com.lc.ibps.base.datasource.dynamic;

public class DbContextHolder {

	private static final ThreadLocal<String[]> CURRENT = new ThreadLocal<String[]>();

	public static void setDataSource(String alias, String dbType) {
		CURRENT.set(new String[] { alias, dbType });
	}

	/** The database type of the thread's data source; null on the default one. */
	public static String getDbType() {
		String[] current = CURRENT.get();
		return current == null ? null : current[1];
	}

	public static void clearDataSource() {
		CURRENT.remove();
	}
}
