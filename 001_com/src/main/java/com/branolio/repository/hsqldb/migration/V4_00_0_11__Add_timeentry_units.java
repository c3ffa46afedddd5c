/*
 * Adds the units column to timeentry by running the named SQL script from the classpath when the
 * column is missing; if the column is already there, it only logs a warning.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V4_00_0_11__Add_timeentry_units implements JdbcMigration {

	private static final String UNITS_SQL_PATH = "com/branolio/repository/hsqldb/migration/V3_03_0_4__Add_timeentry_units.sql";
	private static Logger LOG = LoggerFactory.getLogger(V4_00_0_11__Add_timeentry_units.class.getName());

	@Override
	public void migrate(Connection connection) throws Exception {

		if (!MigrationUtils.isColumnDefinedInTable(connection, "units", "timeentry")) {
			// The system class loader resolves the script path; a resource it cannot find comes
			// back as null from getResourceAsStream.
			InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(UNITS_SQL_PATH);
			MigrationUtils.importSQL(connection, is);
		} else {
			LOG.warn("There's nothing to migrate. The units column was already added by "+UNITS_SQL_PATH+".");
		}

	}

}
