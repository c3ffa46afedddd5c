/*
 * A Flyway JDBC migration that adds business.defaultdistanceunit when it is absent and fills every
 * business row with one distance-unit code. getDefaultDistanceUnit chooses the unit from the JVM's
 * default locale together with the default currency stored in business. If the column already
 * exists, nothing is done.
 */
package com.branolio.repository.hsqldb.migration;

import com.branolio.common.lang.DistanceUnit;
import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Locale;

public class V3_00_0_6__Add_default_distance_unit implements JdbcMigration {

  public void migrate(final Connection connection) throws Exception {
    // The presence check lets the migration run against a database that already has the column
    // without error.
    if (!MigrationUtils.isColumnDefinedInTable(connection, "defaultdistanceunit", "business")) {
      final PreparedStatement dropColumnStatement = connection.prepareStatement("ALTER TABLE business ADD defaultdistanceunit VARCHAR(255)");
      try {
        dropColumnStatement.executeUpdate();
      } finally {
        dropColumnStatement.close();
      }

      // The update has no WHERE clause, so every business row gets the same code.
      final PreparedStatement updateStatement = connection.prepareStatement("UPDATE business SET defaultdistanceunit=?");
      try {
        updateStatement.setString(1, getDefaultDistanceUnit(connection).getCode());
        updateStatement.executeUpdate();
      } finally {
        updateStatement.close();
      }
    }
  }

  /**
   * Returns MILE only for a US locale with USD or a UK locale with GBP, and KILOMETER otherwise.
   */
  private static DistanceUnit getDefaultDistanceUnit(final Connection connection) throws Exception {
    String defaultCurrency = "";
    {
      final java.sql.Statement statement = connection.createStatement();
      final java.sql.ResultSet rs = statement.executeQuery("SELECT defaultcurrency FROM business");
      // The value from the last row read wins. With no rows, defaultCurrency stays the empty
      // string, so the result is KILOMETER.
      while (rs.next()) {
        defaultCurrency = rs.getString("defaultcurrency");
      }
      statement.close();
      rs.close();
    }

    final Locale defaultLocale = Locale.getDefault();
    // Locale.equals compares language, country and variant, so only an exact match with Locale.US
    // or Locale.UK counts. The currency match ignores case. Example: locale en_GB with "gbp" gives
    // MILE, but en_GB with "USD" gives KILOMETER.
    if (defaultLocale.equals(Locale.US) && defaultCurrency.equalsIgnoreCase("USD")) {
      return DistanceUnit.MILE;
    } else if (defaultLocale.equals(Locale.UK) && defaultCurrency.equalsIgnoreCase("GBP")) {
      return DistanceUnit.MILE;
    }

    return DistanceUnit.KILOMETER;
  }
}
