/*
 * Removes the serviceid column from business. First it drops the unique constraint that index
 * metadata reports for that column, if one is found. Then, if the column still exists, it drops
 * the foreign key fk_business_serviceid and finally the column itself. That key name is what the
 * fk_<table>_<column> scheme of V2_07_0_0 gives this column.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V2_07_0_1__Remove_serviceid_from_business implements
		JdbcMigration {

	@Override
	public void migrate(Connection connection) throws Exception {
		String constraintName = findUniqueConstraintName(connection, "serviceid", "business");
		if (constraintName != null) {
			PreparedStatement drop = connection.prepareStatement("ALTER TABLE business DROP CONSTRAINT "+constraintName);
			try {
				drop.executeUpdate(); 
			} finally {
				drop.close();
			}
		}
		if (MigrationUtils.isColumnDefinedInTable(connection, "serviceid", "business")) {
			PreparedStatement drop1 = connection.prepareStatement("ALTER TABLE business DROP CONSTRAINT fk_business_serviceid");
			try {
				drop1.executeUpdate(); 
			} finally {
				drop1.close();
			}
			PreparedStatement drop2 = connection.prepareStatement("ALTER TABLE business DROP COLUMN serviceid");
			try {
				drop2.executeUpdate(); 
			} finally {
				drop2.close();
			}
		}
	}

	/**
	 * Scans unique-index metadata for rows whose table and column match, ignoring case; returns
	 * null when none match, in which case migrate skips the first drop.
	 */
	public static String findUniqueConstraintName(Connection connection, String columnName, String tableName) throws Exception {
		String constraintName = null;
		DatabaseMetaData metadata = connection.getMetaData();
		ResultSet indexinfo = metadata.getIndexInfo(connection.getCatalog(), null, tableName, true, true);
		while (indexinfo.next()) {
			String TABLE_NAME = indexinfo.getString("TABLE_NAME").toLowerCase();
			String COLUMN_NAME = indexinfo.getString("COLUMN_NAME").toLowerCase();
			if (TABLE_NAME.equalsIgnoreCase(tableName) && COLUMN_NAME.equalsIgnoreCase(columnName)) {
				String INDEX_NAME = indexinfo.getString("INDEX_NAME").toLowerCase();
				String SYS_IDX_ = "sys_idx_";
				// Derives the constraint name by removing the 8-character sys_idx_ prefix and
				// everything from the last underscore on, e.g. sys_idx_abc_7 yields abc; only the
				// first matching index is used.
				constraintName = INDEX_NAME.substring(SYS_IDX_.length(), INDEX_NAME.lastIndexOf('_'));
				break;
			}
		}
		indexinfo.close();
		return constraintName;
	}
	
}
