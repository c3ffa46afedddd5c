/*
 * Flyway JDBC migration that adds a defaultdistanceunit column to the business table and fills it.
 * The column is added only if it is not already defined. One unit is chosen from the JVM's default
 * locale together with the stored default currency and written to every row.
 */
package com.branolio.repository.migration;

import com.branolio.common.lang.DistanceUnit;
import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Locale;

public class V3_00_0_6__Add_default_distance_unit implements JdbcMigration {

    @Override
    public void migrate(Connection connection) throws Exception {
        // The whole migration is skipped when the helper reports that the column already exists,
        // so no ALTER or UPDATE runs then.
        boolean isMigrationNecessary = !MigrationUtils.isColumnDefinedInTable(connection, "defaultdistanceunit", "business");
        if (isMigrationNecessary) {

            PreparedStatement addFieldSql = connection.prepareStatement("ALTER TABLE business ADD defaultdistanceunit VARCHAR(255)");
            try {
                addFieldSql.executeUpdate();
            } finally {
                addFieldSql.close();
            }

            // With no WHERE clause, every business row gets the same unit.
            PreparedStatement updateFieldSql = connection.prepareStatement("UPDATE business SET defaultdistanceunit=?");
            try {
                updateFieldSql.setString(1, defaultDistanceUnit(connection).getCode());
                updateFieldSql.executeUpdate();
            } finally {
                updateFieldSql.close();
            }
        }
    }

    private static DistanceUnit defaultDistanceUnit(Connection connection) throws Exception {
        // If the table has no rows, neither currency check matches, and kilometer is chosen.
        String defaultCurrency = "";
        Statement defaultCurrencySql = connection.createStatement();
        ResultSet defaultCurrencyValues = defaultCurrencySql.executeQuery("SELECT defaultcurrency FROM business");
        // Only the last row read is kept, so with several rows the last value returned by the
        // query decides the unit.
        while (defaultCurrencyValues.next()) {
            defaultCurrency = defaultCurrencyValues.getString("defaultcurrency");
        }
        defaultCurrencySql.close();
        defaultCurrencyValues.close();

        // Locale equality needs both language and country: en_US with USD gives MILE, en_US with
        // EUR gives KILOMETER, and en_GB with GBP gives MILE.
        Locale currentLocale = Locale.getDefault();
        // use mile for US and UK if currency matches
        if (currentLocale.equals(Locale.US) && "USD".equalsIgnoreCase(defaultCurrency)) {
            return DistanceUnit.MILE;
        } else if (currentLocale.equals(Locale.UK) && "GBP".equalsIgnoreCase(defaultCurrency)) {
            return DistanceUnit.MILE;
        } else {
            return DistanceUnit.KILOMETER;
        }
    }
}
