/*
 * Renames foreign-key constraints across the database to the pattern fk_<table>_<column>. migrate
 * gets the table list from getTables, which returns every TABLE-type table except SCHEMA_VERSION.
 * For each table it reads the table's imported keys from JDBC metadata. Each key judged auto-named
 * is dropped and re-created under the new name, with the same referencing column and referenced
 * column. normalizeForeignKeyNames and getTables are public static, so later migrations can call
 * them for single tables.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class V2_07_0_0__Normalize_names_of_foreign_keys implements JdbcMigration {

	@Override
	public void migrate(Connection connection) throws Exception {
		for (String tableName : getTables(connection))
			normalizeForeignKeyNames(connection, tableName);
	}

	public static void normalizeForeignKeyNames(Connection connection, String currentTableName) throws Exception {
		DatabaseMetaData metadata = connection.getMetaData();
		// Imported keys are the foreign keys whose referencing column is in this table; each row
		// gives one referencing column and the column it points to.
		ResultSet importedKeys = metadata.getImportedKeys(connection.getCatalog(), null, currentTableName);
		try {
		while (importedKeys.next()) {
			String FK_NAME = importedKeys.getString("FK_NAME");
			// A name with no underscore counts as auto-named; a name that already has one,
			// including an earlier fk_ result, is left alone, so a rerun skips it.
			if (isAutoNamed(FK_NAME)) {
				// The new name is built from lowercased parts, e.g. INVOICE.CLIENTID referencing
				// CLIENT.CLIENTID gives fk_invoice_clientid.
				String FKTABLE_NAME = importedKeys.getString("FKTABLE_NAME").toLowerCase();
				String FKCOLUMN_NAME = importedKeys.getString("FKCOLUMN_NAME").toLowerCase();
				String PKTABLE_NAME = importedKeys.getString("PKTABLE_NAME").toLowerCase();
				String PKCOLUMN_NAME = importedKeys.getString("PKCOLUMN_NAME").toLowerCase();
				String foreignKeyName = foreignKeyName(FKTABLE_NAME, FKCOLUMN_NAME);
				
				// The old constraint is dropped before the replacement is added on the same
				// column.
				PreparedStatement dropStatement = connection.prepareStatement("ALTER TABLE "+FKTABLE_NAME+" DROP CONSTRAINT "+FK_NAME);
				try {
					dropStatement.execute();
				} finally {
					dropStatement.close();
				}

				// The referenced table is always qualified with the PUBLIC schema.
				PreparedStatement addStatement = connection.prepareStatement("ALTER TABLE "+FKTABLE_NAME+" ADD CONSTRAINT "+foreignKeyName+" FOREIGN KEY("+FKCOLUMN_NAME+") REFERENCES PUBLIC."+PKTABLE_NAME+"("+PKCOLUMN_NAME+")");
				try {
					addStatement.execute();
				} finally {
					addStatement.close();
				}
			}
		}
		} finally {
		importedKeys.close();
		}
	}

	private static String foreignKeyName(String tableName, String columnName) {
		return "fk_"+tableName+"_"+columnName;
	}

	private static boolean isAutoNamed(String foreignKeyName) {
		return !foreignKeyName.contains("_");
	}

	public static List<String> getTables(Connection connection) throws Exception {
		List<String> tables = new ArrayList<String>();
		DatabaseMetaData metaData = connection.getMetaData();
		ResultSet rs = metaData.getTables(null, null, null, new String[] { "TABLE" });
		while (rs.next()) {
			String table_name = rs.getString("TABLE_NAME");
			if (!table_name.equalsIgnoreCase("SCHEMA_VERSION"))
				tables.add(table_name);
		}
		rs.close();
		return tables;
	}
	
}
