/*
 * Adds the explicitbillingtime column to timeentry by running a SQL script from the classpath, but
 * only when timeentry lacks that column; otherwise it logs a warning and changes nothing.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V4_00_0_10__Explicit_billing_time implements JdbcMigration {

	private static final String BILLING_SQL_PATH = "com/branolio/repository/hsqldb/migration/V3_03_0_3__Explicit_billing_time.sql";
	private static Logger LOG = LoggerFactory.getLogger(V4_00_0_10__Explicit_billing_time.class.getName());

	@Override
	public void migrate(Connection connection) throws Exception {

		if (!MigrationUtils.isColumnDefinedInTable(connection, "explicitbillingtime", "timeentry")) {
			// The script is loaded through the system class loader; if the resource is not found
			// there, getResourceAsStream returns null.
			InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(BILLING_SQL_PATH);
			MigrationUtils.importSQL(connection, is);
		} else {
			LOG.warn("There's nothing to migrate. The explicitbillingtime column was already added by "+BILLING_SQL_PATH+".");
		}

	}

}
