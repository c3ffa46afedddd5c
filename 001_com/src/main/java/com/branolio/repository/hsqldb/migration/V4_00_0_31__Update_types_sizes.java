/*
 * Resizes column types for version 4. It first runs the V3_04_0_3 check migration against the same
 * connection, then imports the V3_04_0_4 type-size SQL script from the classpath. If the check
 * throws, the script is never imported.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V4_00_0_31__Update_types_sizes implements JdbcMigration {

	private static Logger logger = LoggerFactory
			.getLogger(V4_00_0_31__Update_types_sizes.class.getName());

	private static final String UPDATE_TYPES_SIZES_SCRIPT = "com/branolio/repository/hsqldb/migration/V3_04_0_4__Update_types_sizes.sql";

	@Override
	public void migrate(Connection connection) throws Exception {
		new V3_04_0_3__Check_types_sizes().migrate(connection);

		MigrationUtils
				.importSQL(
						connection,
						ClassLoader
								.getSystemClassLoader()
								.getResourceAsStream(
										UPDATE_TYPES_SIZES_SCRIPT));

	}

}
