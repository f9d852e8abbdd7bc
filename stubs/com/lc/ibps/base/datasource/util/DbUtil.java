/*
 * Stand-in for the platform's data-source utilities: the type of the database the current thread
 * works on ("h2", "mysql", "oracle"...), from DbContextHolder or else from the JDBC metadata of
 * the context's DataSource.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import javax.sql.DataSource;

import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class DbUtil {

	private static volatile String defaultDbType;

	public static String getCurDBtype() {
		String dbType = DbContextHolder.getDbType();
		if (dbType != null) {
			return dbType;
		}
		if (defaultDbType == null) {
			defaultDbType = readDbType(AppUtil.getBean(DataSource.class));
		}
		return defaultDbType;
	}

	private static String readDbType(DataSource dataSource) {
		Connection connection = DataSourceUtils.getConnection(dataSource);
		try {
			String product = connection.getMetaData().getDatabaseProductName().toLowerCase(Locale.ROOT);
			return product.split("\\s+")[0];
		} catch (SQLException e) {
			throw new UncategorizedSQLException("read database type", null, e);
		} finally {
			DataSourceUtils.releaseConnection(connection, dataSource);
		}
	}
}
