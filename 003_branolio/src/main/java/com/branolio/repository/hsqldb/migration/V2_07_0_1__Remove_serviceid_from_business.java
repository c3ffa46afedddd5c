/*
 * A Flyway JDBC migration that removes business.serviceid together with its constraints. The steps
 * run in order: drop the unique constraint found through index metadata, drop the foreign key
 * fk_business_serviceid, then drop the column. The name fk_business_serviceid matches what
 * buildForeignKeyName produces for that table and column. findUniqueConstraintName derives the
 * constraint name from the unique index's name.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V2_07_0_1__Remove_serviceid_from_business implements JdbcMigration {

  public void migrate(final Connection connection) throws Exception {
    // A null name means no unique index covers the column, and the constraint drop is skipped.
    final String serviceIdConstraintName = findUniqueConstraintName(connection, "serviceid", "business");
    if (serviceIdConstraintName != null) {
      final PreparedStatement statement = connection.prepareStatement("ALTER TABLE business DROP CONSTRAINT " + serviceIdConstraintName);
      try {
        statement.executeUpdate();
      } finally {
        statement.close();
      }
    }

    // The foreign-key and column drops run only while the column exists. Both must happen in this
    // order, since the column still carries the key.
    if (MigrationUtils.isColumnDefinedInTable(connection, "serviceid", "business")) {
      final PreparedStatement dropConstraintStatement = connection.prepareStatement("ALTER TABLE business DROP CONSTRAINT fk_business_serviceid");
      try {
        dropConstraintStatement.executeUpdate();
      } finally {
        dropConstraintStatement.close();
      }

      final PreparedStatement dropColumnStatement = connection.prepareStatement("ALTER TABLE business DROP COLUMN serviceid");
      try {
        dropColumnStatement.executeUpdate();
      } finally {
        dropColumnStatement.close();
      }
    }
  }

  /**
   * Returns the name derived from the first unique index that matches the table and column, or
   * null when none matches.
   */
  public static String findUniqueConstraintName(final Connection connection, final String columnName, final String tableName)
      throws Exception {
    String indexName = null;
    // The two true flags ask for unique indexes only and allow approximate statistics. Null schema
    // and table cover every table.
    final ResultSet resultSet = connection.getMetaData().getIndexInfo(connection.getCatalog(), null, null, true, true);

    while (resultSet.next()) {
      final String currentTableName = resultSet.getString("TABLE_NAME").toLowerCase();
      final String currentColumnName = resultSet.getString("COLUMN_NAME").toLowerCase();

      // Both sides are compared ignoring case, so the caller may pass names in any case.
      if (currentTableName.equalsIgnoreCase(tableName) && currentColumnName.equalsIgnoreCase(columnName)) {
        final String constraintIdentifier = resultSet.getString("INDEX_NAME").toLowerCase();
        // The prefix "sys_idx_" (8 characters) and everything from the last underscore onward are
        // cut off. Example: "sys_idx_abc_7" becomes substring(8, 11), which is "abc".
        indexName = constraintIdentifier.substring("sys_idx_".length(), constraintIdentifier.lastIndexOf('_'));
        break;
      }
    }
    resultSet.close();

    return indexName;
  }
}
