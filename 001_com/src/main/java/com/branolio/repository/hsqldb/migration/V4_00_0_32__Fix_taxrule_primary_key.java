/*
 * Repairs the taxrule primary key by importing the V3_04_0_5 SQL script, loaded through the system
 * class loader. The import runs every time, with no check of the current schema.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V4_00_0_32__Fix_taxrule_primary_key implements
		JdbcMigration {

	private static Logger logger = LoggerFactory
			.getLogger(V4_00_0_31__Update_types_sizes.class.getName());

	private static final String FIX_TAXRULE_PRIMARY_KEY_SCRIPT = "com/branolio/repository/hsqldb/migration/V3_04_0_5__Fix_taxrule_primary_key.sql";

	@Override
	public void migrate(Connection connection) throws Exception {
		
		MigrationUtils.importSQL(connection,
				ClassLoader.getSystemClassLoader().getResourceAsStream(
						FIX_TAXRULE_PRIMARY_KEY_SCRIPT));
		
	}

}
