/*
 * Stand-in for the platform's MyBatis reading DAO base: runs the select statements of one mapper
 * namespace (getNamespace()) through the context's SqlSessionTemplate. A statement key without a
 * dot is taken in that namespace (namespace + "." + key); a key with a dot is a full statement id.
 * Paged reads skip to their page with RowBounds and count the whole list into the Page with
 * SELECT COUNT(*) over the statement's SQL, unless the param "pageNoCountKey" is "0".
 */
package com.lc.ibps.base.db.ddd.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.dao.ParamsBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.datasource.DataSourceUtils;

public abstract class MyBatisQueryDaoImpl<PK, P> implements IQueryDao<PK, P> {

	/** Param that, set to "0", leaves a paged read uncounted. */
	private static final String NO_COUNT_KEY = "pageNoCountKey";

	private SqlSessionTemplate sqlSessionTemplate;
	private volatile SqlSession namespaceSession;

	@Resource
	public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
		this.sqlSessionTemplate = sqlSessionTemplate;
		this.namespaceSession = null;
	}

	/** The mapper namespace of the entity. */
	public abstract String getNamespace();

	/** The context's session, with statement keys taken in this DAO's namespace. */
	protected SqlSession sqlSessionTemplate() {
		SqlSession session = namespaceSession;
		if (session == null) {
			final SqlSessionTemplate template = sqlSessionTemplate;
			session = (SqlSession) Proxy.newProxyInstance(SqlSession.class.getClassLoader(),
					new Class<?>[] { SqlSession.class }, (proxy, method, args) -> {
						if (args != null && args.length > 0 && args[0] instanceof String) {
							args[0] = statement((String) args[0]);
						}
						try {
							return method.invoke(template, args);
						} catch (InvocationTargetException e) {
							throw e.getTargetException();
						}
					});
			namespaceSession = session;
		}
		return session;
	}

	protected ParamsBuilder b() {
		return new ParamsBuilder();
	}

	@Override
	public P get(PK id) {
		return sqlSessionTemplate().selectOne("get", id);
	}

	@Override
	public P getByKey(String key, Object params) {
		List<P> rows = sqlSessionTemplate().selectList(key, params, new RowBounds(0, 1));
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Override
	public List<P> findByKey(String key) {
		return sqlSessionTemplate().selectList(key);
	}

	@Override
	public List<P> findByKey(String key, Object params) {
		return sqlSessionTemplate().selectList(key, params);
	}

	@Override
	public List<P> findByKey(String key, Object params, Page page) {
		return select(key, params, page);
	}

	@Override
	public List<P> queryByQueryFilter(String key, QueryFilter filter) {
		return select(key, filter.getParams(), filter.getPage());
	}

	/** Like queryByQueryFilter, for statements whose rows are not the entity. */
	public <T> List<T> findListByQueryFilter(String key, QueryFilter filter) {
		return select(key, filter.getParams(), filter.getPage());
	}

	@Override
	public Integer countByKey(String key, Object params) {
		Number count = sqlSessionTemplate().selectOne(key, params);
		return count == null ? null : count.intValue();
	}

	@Override
	public void clearCache() {
		sqlSessionTemplate().clearCache();
	}

	private String statement(String key) {
		return key.indexOf('.') < 0 ? getNamespace() + "." + key : key;
	}

	private <T> List<T> select(String key, Object params, Page page) {
		if (page == null) {
			return sqlSessionTemplate().selectList(key, params);
		}
		if (!(params instanceof Map && "0".equals(String.valueOf(((Map<?, ?>) params).get(NO_COUNT_KEY))))) {
			page.setTotalCount(count(statement(key), params));
		}
		RowBounds rowBounds = new RowBounds((page.getPageNo() - 1) * page.getPageSize(), page.getPageSize());
		return sqlSessionTemplate().selectList(key, params, rowBounds);
	}

	/** Counts the rows of the statement by wrapping its SQL, on the connection of the current transaction. */
	private int count(String statementId, Object params) {
		Configuration configuration = sqlSessionTemplate().getConfiguration();
		MappedStatement mappedStatement = configuration.getMappedStatement(statementId);
		BoundSql boundSql = mappedStatement.getBoundSql(params);
		String sql = "SELECT COUNT(*) FROM (" + boundSql.getSql() + ") COUNT_T_";
		DataSource dataSource = configuration.getEnvironment().getDataSource();
		Connection connection = DataSourceUtils.getConnection(dataSource);
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			new DefaultParameterHandler(mappedStatement, params, boundSql).setParameters(ps);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new UncategorizedSQLException("count " + statementId, sql, e);
		} finally {
			DataSourceUtils.releaseConnection(connection, dataSource);
		}
	}
}
