/*
 * Compares the tables of two database connections, a current one and a recovered one, and builds a
 * text report of every difference, returning null when none is found. compare takes the table list
 * from the current connection only, skips schema_version, and hands each table to compareTable.
 * compareTable checks three things in order: column names and types, then primary keys, then row
 * contents, and it stops at the first check that fails. Rows are read into column-to-value maps
 * and normalised before matching, so values that differ only in number scale, timestamp
 * nanoseconds or unused discount settings count as equal.
 */
package com.branolio.repository;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and keeps no state, so every call works only on the connections passed
 * in.
 */
public class JDBCUtils {

    //----------------------------------------------------------------------------------------------------------------//
    //  T A B L E   N A M E S
    //----------------------------------------------------------------------------------------------------------------//
    private static List<String> getTableNames(Connection connection) throws Exception {
        // Asks the connection metadata for objects of type TABLE in every catalog and schema, so
        // views and system objects are not listed.
        List<String> tableNames = new ArrayList<>();
        try (ResultSet resultSet = connection.getMetaData().getTables(null, null, null, new String[]{"TABLE"})) {
            while (resultSet.next()) tableNames.add(resultSet.getString("TABLE_NAME"));
        }
        return tableNames;
    }

    public static String getPrimaryKey(Connection connection, String tableName) throws Exception {
        // Stays null when the table has no primary key, and compareTable depends on that null.
        String primaryKey = null;
        // Key columns are joined in the order the driver returns them, so a key on A and B yields
        // "A,B".
        try (ResultSet resultSet = connection.getMetaData().getPrimaryKeys(null, null, tableName)) {
            while (resultSet.next()) primaryKey = primaryKey == null ? resultSet.getString("COLUMN_NAME") : primaryKey + "," + resultSet.getString("COLUMN_NAME");
        }
        return primaryKey;
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  T A B L E   C O L U M N S
    //----------------------------------------------------------------------------------------------------------------//
    private static Map<String, Integer> getColumnTypes(Connection connection, String tableName) throws Exception {
        // Maps each column name to its java.sql.Types code, so comparing two such maps checks
        // names and types but not column order.
        Map<String, Integer> columnTypes = new HashMap<>();
        Statement statement = connection.createStatement();
        try {
            // The condition 1<0 is never true, so the query returns no rows yet still exposes the
            // column metadata.
            ResultSetMetaData resultSetMetaData = statement.executeQuery("select * from " + tableName + " where 1<0").getMetaData();
            for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
                columnTypes.put(resultSetMetaData.getColumnName(i), resultSetMetaData.getColumnType(i));
            }
        } finally {
            statement.close();
        }
        return columnTypes;
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  T A B L E   R O W S
    //----------------------------------------------------------------------------------------------------------------//
    private static List<Map<String, Object>> getTableRows(Connection connection, String tableName) throws Exception {
        // The column names found here decide which columns each row map holds, which keeps both
        // sides keyed the same way.
        Map<String, Integer> columnTypes = getColumnTypes(connection, tableName);

        List<Map<String,Object>> rows = new ArrayList<>();
        Statement statement = connection.createStatement();
        ResultSet resultSet = statement.executeQuery("select * from " + tableName);
        while (resultSet.next()) {
            Map<String,Object> row = new HashMap<>();
            for (String columnName : columnTypes.keySet()) {
                Object object = resultSet.getObject(columnName);
                // BigDecimal.equals takes scale into account, so 1.50 and 1.5 would not match;
                // after stripTrailingZeros both become 1.5. A Timestamp is changed in place by
                // setNanos(0), so times that differ only below one second compare equal.
                if (object instanceof BigDecimal) {
                    object = ((BigDecimal) object).stripTrailingZeros();
                }
                else if (object instanceof Timestamp) {
                    // compare timestamps without nanoseconds
                    ((Timestamp)object).setNanos(0);
                }
                row.put(columnName, object);
            }
            // Runs after the row is built, because it removes keys from the finished map.
            stripDisabledDiscounts(tableName, row);
            rows.add(row);
        }
        statement.close();
        return rows;
    }

    /**
     * For the task table only, when a discount's enabled flag is false, the flag and its detail
     * columns are removed. Their leftover values then cannot make otherwise matching rows differ.
     * The keys are upper case, so they must match the column names exactly as the driver reports
     * them.
     */
    private static void stripDisabledDiscounts(String tableName, Map<String, Object> row) {
        if (tableName.equalsIgnoreCase("task")) {
            if (row.get("QUANTITYDISCOUNTENABLED").equals(false)){
                row.remove("QUANTITYDISCOUNTENABLED");
                row.remove("QUANTITYDISCOUNTTYPE");
                row.remove("QUANTITYDISCOUNTPERCENTAGEVALUE");
                row.remove("QUANTITYDISCOUNTFIXEDVALUE");
            }
            if (row.get("PRICEDISCOUNTENABLED").equals(false)){
                row.remove("PRICEDISCOUNTENABLED");
                row.remove("PRICEDISCOUNTTYPE");
                row.remove("PRICEDISCOUNTPERCENTAGEVALUE");
                row.remove("PRICEDISCOUNTAMOUNT");
           }
        }
    }

    //----------------------------------------------------------------------------------------------------------------//
    //  C O M P A R E
    //----------------------------------------------------------------------------------------------------------------//
    public static String compare(Connection currentConnection, Connection recoveredConnection) throws Exception {
        StringBuilder sb = new StringBuilder();

        // Tables that exist only on the recovered connection are never looked at, because the
        // names come from the current connection alone.
        List<String> tableNames = getTableNames(currentConnection);
        // Both the plain and the quoted spelling are removed, because the driver may report the
        // name either way and List.remove drops only an exact match.
        tableNames.remove("schema_version");
        tableNames.remove("\"schema_version\"");

        boolean identical = true;
        for (String tableName : tableNames) {
            // Each differing table writes its own section into sb, and a blank line follows that
            // section to keep tables apart.
            boolean tableIdentical = compareTable(currentConnection, recoveredConnection, tableName, sb);
            if (!tableIdentical) {
                sb.append(System.lineSeparator());
                identical = false;
            }
        }

        // A null result means every table matched, so callers can test for null instead of parsing
        // the report.
        if (identical)
            return null;
        else
            return sb.toString();
    }

    private static boolean compareTable(Connection currentConnection, Connection recoveredConnection,
                                        String tableName, StringBuilder sb) throws Exception {
        // compare columns
        Map<String, Integer> currentColumns = getColumnTypes(currentConnection, tableName);
        Map<String, Integer> recoveredColumns = getColumnTypes(recoveredConnection, tableName);
        // Matching column maps are needed before rows can be compared, since both sides are read
        // with recoveredColumns' names.
        if (!currentColumns.equals(recoveredColumns)) {
            sb.append("= ").append(tableName).append(" (tables have different columns)").append(System.lineSeparator());
            sb.append("== Current Table columns: ").append(currentColumns).append(System.lineSeparator());
            sb.append("== Recovered Table columns: ").append(recoveredColumns).append(System.lineSeparator());
            return false;
        }

        // compare primary keys
        String currentPK = getPrimaryKey(currentConnection, tableName);
        String recoveredPK = getPrimaryKey(recoveredConnection, tableName);
        // Keys differ when both exist and are unequal, or when only one side has a key; both null
        // counts as equal.
        if ((currentPK != null && recoveredPK != null && !currentPK.equals(recoveredPK)) || (currentPK != null && recoveredPK == null) || (currentPK == null && recoveredPK != null)) {
            sb.append("= ").append(tableName).append(" (tables have different primary keys)").append(System.lineSeparator());
            sb.append("== Current Table primary key: ").append(currentPK).append(System.lineSeparator());
            sb.append("== Recovered Table primary key: ").append(recoveredPK).append(System.lineSeparator());
            return false;
        }

        // compare rows
        List<Map<String, Object>> currentTableRows = getTableRows(currentConnection, tableName);
        List<Map<String, Object>> recoveredTableOnlyRows = new ArrayList<>();

        Statement statement = recoveredConnection.createStatement();
        ResultSet resultSet = statement.executeQuery("select * from " + tableName);
        while (resultSet.next()) {
            Map<String, Object> row = new HashMap<>();
            // The normalising steps here match getTableRows, so rows from both sides are built the
            // same way and can compare equal.
            for (String columnName : recoveredColumns.keySet()) {
                Object object = resultSet.getObject(columnName);
                if (object instanceof BigDecimal) {
                    object = ((BigDecimal) object).stripTrailingZeros();
                }
                else if (object instanceof Timestamp) {
                    // compare timestamps without nanoseconds
                    ((Timestamp)object).setNanos(0);;
                }
                row.put(columnName, object);
            }
            stripDisabledDiscounts(tableName, row);
            // List.remove removes only one equal row, so duplicates are counted. If the current
            // table holds a row twice and the recovered table holds it once, one copy stays in
            // currentTableRows and is reported.
            if (!currentTableRows.remove(row)) {
                recoveredTableOnlyRows.add(row);
            }
        }
        statement.close();

        // The tables are identical only when every row was matched one to one, with nothing left
        // over on either side.
        if (currentTableRows.isEmpty() && recoveredTableOnlyRows.isEmpty()) {
            return true;
        }

        // The report names the table, then lists the unmatched rows from each side, one map per
        // line, each line prefixed with the table name.
        sb.append("= ").append(tableName).append(" (tables are NOT identical)").append(System.lineSeparator());
        if (!currentTableRows.isEmpty()) {
            sb.append("== Current Table rows (not found in the recovered table)").append(System.lineSeparator());
            for (Map<String, Object> map : currentTableRows) {
                sb.append(tableName).append(": ").append(map).append(System.lineSeparator());
            }
        }
        if (!recoveredTableOnlyRows.isEmpty()) {
            sb.append("== Recovered Table rows (not found in the current table)").append(System.lineSeparator());
            for (Map<String, Object> map : recoveredTableOnlyRows) {
                sb.append(tableName).append(": ").append(map).append(System.lineSeparator());
            }
        }
        return false;
    }

}
