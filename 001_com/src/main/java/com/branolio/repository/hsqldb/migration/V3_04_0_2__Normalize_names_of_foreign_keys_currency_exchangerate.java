package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;

public class V3_04_0_2__Normalize_names_of_foreign_keys_currency_exchangerate implements JdbcMigration {

	@Override
	public void migrate(Connection connection) throws Exception {
		// Upper-case names, because metadata lookups match table names as stored, and HSQLDB
		// stores unquoted identifiers in upper case.
		V2_07_0_0__Normalize_names_of_foreign_keys.normalizeForeignKeyNames(connection, "CURRENCY");
		V2_07_0_0__Normalize_names_of_foreign_keys.normalizeForeignKeyNames(connection, "EXCHANGERATE");
	}
	
}
