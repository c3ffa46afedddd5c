/*
 * Adds a date column to product by importing the V3_03_0_0 script when MigrationUtils finds no
 * such column. Otherwise it logs a warning and changes nothing, which lets databases already
 * upgraded by the version-3 script pass through.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V4_00_0_8__Add_date_to_product implements
		JdbcMigration {

	private static Logger logger = LoggerFactory
			.getLogger(V4_00_0_8__Add_date_to_product.class.getName());

	private static final String ADD_DATE_TO_PRODUCT_SCRIPT = "com/branolio/repository/hsqldb/migration/V3_03_0_0__Add_date_to_product.sql";

	@Override
	public void migrate(Connection connection) throws Exception {
		if (!MigrationUtils.isColumnDefinedInTable(connection, "date", "product"))
			MigrationUtils
					.importSQL(
							connection,
							ClassLoader.getSystemClassLoader()
									.getResourceAsStream(
											ADD_DATE_TO_PRODUCT_SCRIPT));
		else
			logger.warn("There's nothing to migrate. The date column was already added by "
					+ ADD_DATE_TO_PRODUCT_SCRIPT + ".");
	}

}
