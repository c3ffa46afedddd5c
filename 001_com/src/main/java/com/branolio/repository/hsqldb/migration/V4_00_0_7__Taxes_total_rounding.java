/*
 * Adds the business taxestotalroundingmode column through the V3_03_0_1 script, but only if
 * MigrationUtils reports that the column is missing. If a version-3 upgrade already added it, the
 * migration only logs a warning, so running over an upgraded database does not fail.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V4_00_0_7__Taxes_total_rounding implements JdbcMigration {

	private static Logger logger = LoggerFactory
			.getLogger(V4_00_0_7__Taxes_total_rounding.class.getName());

	private static final String TAXES_TOTAL_ROUNDING_SCRIPT = "com/branolio/repository/hsqldb/migration/V3_03_0_1__Taxes_total_rounding.sql";

	@Override
	public void migrate(Connection connection) throws Exception {
		if (!MigrationUtils.isColumnDefinedInTable(connection,
				"taxestotalroundingmode", "business"))
			MigrationUtils
					.importSQL(
							connection,
							ClassLoader.getSystemClassLoader()
									.getResourceAsStream(
											TAXES_TOTAL_ROUNDING_SCRIPT));
		else
			logger.warn("There's nothing to migrate. The taxestotalroundingmode column was already added by "
					+ TAXES_TOTAL_ROUNDING_SCRIPT + ".");

	}

}
