/*
 * Test JNDI factory whose contexts answer one name with one shared H2 connection pool, so code
 * that looks up the application's DataSource gets the test database.
 */
package com.alderia;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * JNDI for tests: java:/comp/env/jdbc/database is an in-memory H2 database made as jetty-env.xml
 * makes the application's, schema.sql included.
 */
public class TestNaming implements InitialContextFactory {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database for as long as the JVM runs, even when no
	 * connection is open.
	 */
	public static final DataSource DATABASE = JdbcConnectionPool.create(
		"jdbc:h2:mem:webpam;DB_CLOSE_DELAY=-1;NON_KEYWORDS=MINUTE,HOUR,DAY,MONTH,YEAR;"
		+ "INIT=RUNSCRIPT FROM 'classpath:/schema.sql'", "sa", "");

	public Context getInitialContext(Hashtable env) {
		return (Context)Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
			(proxy, method, args) -> {
				// Only this exact name resolves; close does nothing.
				if (method.getName().equals("lookup") && "java:/comp/env/jdbc/database".equals(String.valueOf(args[0])))
					return DATABASE;
				if (method.getName().equals("close"))
					return null;
				// Any other call or name fails with NameNotFoundException, carrying the name, or
				// the method name when there are no arguments.
				throw new NameNotFoundException(String.valueOf(args == null ? method.getName() : args[0]));
			});
	}
}
