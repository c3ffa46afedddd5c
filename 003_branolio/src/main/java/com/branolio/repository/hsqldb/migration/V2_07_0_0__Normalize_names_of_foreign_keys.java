/*
 * A Flyway JDBC migration that gives foreign keys with underscore-free names a systematic name of
 * the form fk_<table>_<column>. It walks the rows of the exported-keys metadata for the
 * connection's catalog. For each matching key it drops the constraint and re-adds it on the same
 * column and referenced column, under the new name.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V2_07_0_0__Normalize_names_of_foreign_keys implements JdbcMigration {

  public void migrate(final Connection connection) throws Exception {
    // Null schema and table arguments cover every table in the catalog. Each row describes one
    // foreign-key column pairing.
    final ResultSet resultSet = connection.getMetaData().getExportedKeys(connection.getCatalog(), null, null);

    try {
    while (resultSet.next()) {
      final String fkName = resultSet.getString("FK_NAME");

      // Keys whose names already contain an underscore are left alone, so keys named by
      // buildForeignKeyName are never renamed again.
      if (isForeignKeyNameAnonymous(fkName)) {
        // The names are lowercased so both the new constraint name and the DDL use lowercase
        // identifiers.
        final String fkTableName = resultSet.getString("FKTABLE_NAME").toLowerCase();
        final String fkColumnName = resultSet.getString("FKCOLUMN_NAME").toLowerCase();
        final String pkTableName = resultSet.getString("PKTABLE_NAME").toLowerCase();
        final String pkColumnName = resultSet.getString("PKCOLUMN_NAME").toLowerCase();

        final String newForeignKeyName = buildForeignKeyName(fkTableName, fkColumnName);

        // The old constraint is dropped before the new one is added, so the key is replaced rather
        // than duplicated.
        final PreparedStatement dropStatement = connection.prepareStatement("ALTER TABLE " + fkTableName + " DROP CONSTRAINT "
            + fkName);
        try {
          dropStatement.execute();
        } finally {
          dropStatement.close();
        }

        // The parent table is always qualified with the PUBLIC schema, whatever schema the
        // metadata row reports.
        final PreparedStatement createStatement = connection.prepareStatement("ALTER TABLE " + fkTableName + " ADD CONSTRAINT "
            + newForeignKeyName + " FOREIGN KEY(" + fkColumnName + ") REFERENCES PUBLIC." + pkTableName + "("
            + pkColumnName + ")");
        try {
          createStatement.execute();
        } finally {
          createStatement.close();
        }
      }
    }

    } finally {
      resultSet.close();
    }
  }

  /**
   * Example: ("item", "invoiceid") gives "fk_item_invoiceid".
   */
  public static String buildForeignKeyName(final String tableName, final String columnName) {
    return "fk_" + tableName + "_" + columnName;
  }

  /**
   * Any name containing no underscore counts, for example a purely numeric or alphabetic name.
   */
  public boolean isForeignKeyNameAnonymous(final String name) {
    return !name.contains("_");
  }
}
