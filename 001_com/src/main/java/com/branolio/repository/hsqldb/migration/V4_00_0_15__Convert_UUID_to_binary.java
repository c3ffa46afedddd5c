/*
 * Converts the uuid column of each listed table from its text form to a 16-byte binary value.
 * migrate walks the table names in order and calls convertUuidVarcharToBinary for each one. That
 * method renames the old column to uuids, adds a BINARY(16) uuid column ahead of it, has
 * populateBinaryUuids copy every row's value across, and finally drops uuids. The rename must come
 * first because the new column reuses the name uuid, and the drop must come last because the copy
 * reads from uuids.
 */
package com.branolio.repository.hsqldb.migration;

import com.branolio.common.lang.UuidBytes;
import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class V4_00_0_15__Convert_UUID_to_binary implements JdbcMigration {
    public void migrate(Connection connection) throws Exception {
        String[] tableNames = new String[]{
                "Business",
                "CatalogItem",
                "TaskCategory",
                "ExpenseCategory",
                "TripRate",
                "Tax", "TaxGroup",
                "Person",
                "PersonInvitation",
                "Client",
                "Deposit",
                "Project", "ProjectMembership", "Task", "TimeEntry",
                "Product", "Expense", "Trip",
                "Invoice", "Item", "Payment",
                "JournalEntry",
        };
        // An exception from any table propagates out of migrate and skips the tables after it.
        for(String tableName:tableNames) {
            convertUuidVarcharToBinary(connection,tableName);
        }
    }

    public static void convertUuidVarcharToBinary(Connection connection, String tableName) throws Exception {
        PreparedStatement ps = connection.prepareStatement("ALTER TABLE " + tableName + " ALTER COLUMN uuid RENAME TO uuids");
        try {
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        ps = connection.prepareStatement("ALTER TABLE " + tableName + " ADD uuid BINARY(16) BEFORE uuids");
        try {
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        populateBinaryUuids(connection, tableName);
        ps = connection.prepareStatement("ALTER TABLE " + tableName + " DROP COLUMN uuids");
        try {
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static void populateBinaryUuids(Connection connection, String tableName) throws Exception {
        // All id and text pairs are read and the result set is closed before any UPDATE runs, so
        // no update executes while the query is still open.
        Map<Long, String> uuids = new HashMap<Long, String>();
        Statement statement = connection.createStatement();
        try {
            ResultSet rs = statement.executeQuery("SELECT " + idColumnName(tableName) + ", uuids FROM " + tableName);
            while (rs.next()) {
                long id = rs.getLong(1);
                String uuid = rs.getString(2);
                uuids.put(id, uuid);
            }
            rs.close();
        } finally {
            statement.close();
        }
        PreparedStatement ps = connection.prepareStatement("UPDATE " + tableName + " SET uuid = ? WHERE " + idColumnName(tableName) + " = ?");
        try {
            for (long id : uuids.keySet()) {
                // Each text value is parsed with UUID.fromString and turned into bytes by
                // UuidBytes.toBytes; text that isn't a valid UUID makes fromString throw and
                // aborts the migration.
                ps.setBytes(1, UuidBytes.toBytes(UUID.fromString(uuids.get(id))));
                ps.setLong(2, id);
                ps.executeUpdate();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Builds the key column name by appending id to the table name, so Client gives Clientid; the
     * only exception is JournalEntry, whose key is plain id.
     */
    private static String idColumnName(String tableName) {
        String idColumnName;
        if (tableName.equalsIgnoreCase("JournalEntry")) {
            idColumnName = "id";
        } else {
            idColumnName = tableName + "id";
        }
        return idColumnName;
    }
}
