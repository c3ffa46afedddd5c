/*
 * A Flyway JDBC migration that adds uuid, created and updated columns to ten fixed tables. For
 * each table in turn it adds uuid, gives every row a new id through assignUuids, and then makes
 * the column NOT NULL. Next it adds created, stamps every row with one shared timestamp, and makes
 * that column NOT NULL too. Last it adds updated, which stays nullable and empty. Each column is
 * filled before its NOT NULL step because existing rows would otherwise hold nulls.
 */
package com.branolio.repository.hsqldb.migration;

import com.branolio.data.IdGenerator;
import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class V2_07_0_4__Add_uuid_created_and_updated_fields_to_all_objects implements JdbcMigration {
  public void migrate(final Connection connection) throws Exception {
    // Each table is expected to have a primary-key column named after it plus "id", such as
    // invoiceid, because assignUuids builds that name.
    final String[] tables = {"business", "client", "invoice", "item", "payment", "project", "catalogitem",
        "tax", "taxgroup", "timeentry"};
    // The timestamp is taken once, so every row in every table gets the same created value.
    final Timestamp now = new Timestamp(System.currentTimeMillis());
    for (final String table : tables) {
      {
        final PreparedStatement statement = connection.prepareStatement("ALTER TABLE " + table + " ADD uuid VARCHAR(36)");
        try {
          statement.executeUpdate();
        } finally {
          statement.close();
        }
      }

      // Must run between adding the column and making it NOT NULL. On an empty table it updates
      // nothing, and the NOT NULL step still succeeds.
      assignUuids(connection, table);

      {
        final PreparedStatement statement = connection.prepareStatement("ALTER TABLE " + table + " ALTER COLUMN uuid VARCHAR(36) NOT NULL");
        try {
          statement.executeUpdate();
        } finally {
          statement.close();
        }
      }

      {
        final PreparedStatement statement = connection.prepareStatement("ALTER TABLE " + table + " ADD created TIMESTAMP");
        try {
          statement.executeUpdate();
        } finally {
          statement.close();
        }
      }

      {
        final PreparedStatement statement = connection.prepareStatement("UPDATE " + table + " SET created = ?");
        // The update has no WHERE clause, so every existing row receives now.
        statement.setTimestamp(1, now);
        try {
          statement.executeUpdate();
        } finally {
          statement.close();
        }
      }

      {
        final PreparedStatement statement = connection.prepareStatement("ALTER TABLE " + table + " ALTER COLUMN created TIMESTAMP NOT NULL");
        try {
          statement.executeUpdate();
        } finally {
          statement.close();
        }
      }

      {
        // updated is left nullable, and no values are written to it.
        final PreparedStatement statement = connection.prepareStatement("ALTER TABLE " + table + " ADD updated TIMESTAMP");
        try {
          statement.executeUpdate();
        } finally {
          statement.close();
        }
      }
    }
  }

  /**
   * Reads all ids first and then updates each row separately, with its own call to
   * IdGenerator.createId(), so rows do not share a uuid.
   */
  private static void assignUuids(final Connection connection, final String table) throws Exception {
    final List<Long> ids = new ArrayList<Long>();

    final java.sql.Statement statement1 = connection.createStatement();
    // Example: table "client" gives "SELECT clientid FROM client".
    final java.sql.ResultSet rs = statement1.executeQuery("SELECT " + table + "id FROM " + table);
    while (rs.next()) {
      ids.add(rs.getLong(1));
    }
    statement1.close();
    rs.close();

    // Each id gets its own prepared statement, which is closed in finally even if the update
    // fails.
    for (final Long id : ids) {
      final PreparedStatement statement = connection.prepareStatement("UPDATE " + table + " SET uuid = ? WHERE " + table + "id = ?");
      statement.setString(1, IdGenerator.createId());
      statement.setLong(2, id);
      try {
        statement.executeUpdate();
      } finally {
        statement.close();
      }
    }
  }
}
