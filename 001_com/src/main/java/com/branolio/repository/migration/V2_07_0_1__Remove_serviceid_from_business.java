/*
 * Removes the serviceid column from business together with the constraints on it. migrate first
 * drops the unique constraint, whose name it derives from the matching unique index, then, if the
 * column is still present, drops the foreign key fk_business_serviceid and finally the column.
 */
package com.branolio.repository.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V2_07_0_1__Remove_serviceid_from_business implements JdbcMigration {

    public void migrate(Connection conn) throws Exception {
        // The unique constraint has a generated name, so we have to discover it first
        String constraintName = findUniqueConstraintName(conn, "serviceid", "business");
        if (constraintName != null) {
            PreparedStatement pstm = conn.prepareStatement("ALTER TABLE business DROP CONSTRAINT " + constraintName);
            try {
                pstm.executeUpdate();
            } finally {
                pstm.close();
            }
        }

        // fk_business_serviceid is the name V2_07_0_0 builds for business.serviceid; both
        // constraints are dropped before the column they cover.
        if (MigrationUtils.isColumnDefinedInTable(conn, "serviceid", "business")) {
            PreparedStatement pstm = conn.prepareStatement("ALTER TABLE business DROP CONSTRAINT fk_business_serviceid");
            try {
                pstm.executeUpdate();
            } finally {
                pstm.close();
            }
            pstm = conn.prepareStatement("ALTER TABLE business DROP COLUMN serviceid");
            try {
                pstm.executeUpdate();
            } finally {
                pstm.close();
            }
        }
    }

    /**
     * Takes the first unique index on the given table and column and strips the "sys_idx_" prefix
     * and everything from the last underscore onward; for example "sys_idx_a_b_7" yields "a_b".
     * Returns null when no unique index covers the column, and an index name shorter than that
     * shape makes substring throw.
     */
    public static String findUniqueConstraintName(Connection conn, String columnName, String tableName) throws Exception {
        String constraintName = null;
        ResultSet rs = conn.getMetaData().getIndexInfo(conn.getCatalog(), null, null, true, true);
        try {
        while (rs.next()) {
            String indexTableName = rs.getString("TABLE_NAME").toLowerCase();
            String indexColumnName = rs.getString("COLUMN_NAME").toLowerCase();
            if (indexTableName.equalsIgnoreCase(tableName) && indexColumnName.equalsIgnoreCase(columnName)) {
                String indexName = rs.getString("INDEX_NAME").toLowerCase();
                constraintName = indexName.substring("sys_idx_".length(), indexName.lastIndexOf('_'));
                break;
            }
        }
        } finally {
            rs.close();
        }
        return constraintName;
    }

}
