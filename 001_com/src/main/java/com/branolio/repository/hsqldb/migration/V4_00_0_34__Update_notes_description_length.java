/*
 * Changes the length of the notes description column by importing the V3_04_0_6 SQL script from
 * the classpath, without checking the current schema first.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;

public class V4_00_0_34__Update_notes_description_length implements
		JdbcMigration {

	private static final String UPDATE_NOTES_DESCRIPTION_SCRIPT = "com/branolio/repository/hsqldb/migration/V3_04_0_6__Update_notes_description_length.sql";

	@Override
	public void migrate(Connection connection) throws Exception {
		MigrationUtils.importSQL(
				connection,
				ClassLoader
						.getSystemClassLoader()
						.getResourceAsStream(UPDATE_NOTES_DESCRIPTION_SCRIPT));
	}

}
