/*
 * Adds a boolean billabletimeexactprecisionenabled column to the business and item tables and
 * fills it from the decimal.time.precision system property, so the stored flag matches the setting
 * that applied before. Flyway calls migrate with a JDBC connection. The property is read once, and
 * that one value is written to every business row and to each item row that has a task id. For
 * each table the column is added before the update, because the UPDATE needs the column to exist.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class V3_01_0_12__Exact_precision_for_billable_time implements JdbcMigration {
    @Override
    public void migrate(final Connection connection) throws Exception {
        // Read once before any change, so business and item rows receive the same value.
        final boolean decimalPrecision = isDecimalTimePrecisionEnabled();

        // Migrate existing data in such a way that previous functionality is preserved.

        final PreparedStatement addToBusiness = connection.prepareStatement(
                "ALTER TABLE business ADD billabletimeexactprecisionenabled BOOLEAN");
        try {
            addToBusiness.executeUpdate();
        } finally {
            addToBusiness.close();
        }

        final PreparedStatement updateBusiness = connection.prepareStatement(
                "UPDATE business SET billabletimeexactprecisionenabled = ?");
        updateBusiness.setBoolean(1, decimalPrecision);
        try {
            updateBusiness.executeUpdate();
        } finally {
            updateBusiness.close();
        }

        final PreparedStatement addToItem = connection.prepareStatement(
                "ALTER TABLE item ADD billabletimeexactprecisionenabled BOOLEAN ");
        try {
            addToItem.executeUpdate();
        } finally {
            addToItem.close();
        }

        // Only items linked to a task get the flag; other items keep the null the new column
        // starts with.
        final PreparedStatement updateItems = connection.prepareStatement(
                "UPDATE item SET billabletimeexactprecisionenabled = ? WHERE taskid is not null");
        updateItems.setBoolean(1, decimalPrecision);
        try {
            updateItems.executeUpdate();
        } finally {
            updateItems.close();
        }
    }

    /**
     * Returns true only when the property parses as an integer above 2: "3" gives true, while "2",
     * "abc" or an unset property give false.
     */
    private static boolean isDecimalTimePrecisionEnabled() {
        boolean isEnabled = false;

        // Exact precision is enabled when the system property
        // "decimal.time.precision" asks for more than two decimals.

        final String decimalTimePrecision =
                System.getProperty("decimal.time.precision");

        if (decimalTimePrecision != null) {
            try {
                final int precision = Integer.parseInt(decimalTimePrecision);
                isEnabled = precision > 2;
            } catch (Exception e) {
                // not an integer: leave it disabled
                isEnabled = false;
            }
        }

        return isEnabled;
    }
}
