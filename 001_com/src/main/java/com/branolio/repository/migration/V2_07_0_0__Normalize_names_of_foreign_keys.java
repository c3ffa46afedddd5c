/*
 * Renames foreign-key constraints whose names contain no underscore to the form
 * fk_<table>_<column>. migrate walks the exported-key metadata and, for each such key, drops the
 * constraint and re-creates it on the same column and referenced column under the new name, using
 * the two helpers below to decide which keys qualify and what to call them.
 */
package com.branolio.repository.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V2_07_0_0__Normalize_names_of_foreign_keys implements JdbcMigration {

    public void migrate(Connection conn) throws Exception {
        ResultSet rs = conn.getMetaData().getExportedKeys(conn.getCatalog(), null, null);
        try {
        while (rs.next()) {
            String fkName = rs.getString("FK_NAME");
            if (isForeignKeyNameAnonymous(fkName)) {
                String tableName = rs.getString("FKTABLE_NAME").toLowerCase();
                String columnName = rs.getString("FKCOLUMN_NAME").toLowerCase();
                String referenceTableName = rs.getString("PKTABLE_NAME").toLowerCase();
                String referenceColumnName = rs.getString("PKCOLUMN_NAME").toLowerCase();
                // For table item and column invoiceid this gives fk_item_invoiceid; the built name
                // always contains an underscore, so a second run treats it as already named and
                // skips it.
                String cleanFkName = buildForeignKeyName(tableName, columnName);

                PreparedStatement pstmtFkRemove = conn.prepareStatement("ALTER TABLE " + tableName + " DROP CONSTRAINT " + fkName);
                try {
                    pstmtFkRemove.execute();
                } finally {
                    pstmtFkRemove.close();
                }

                // The drop runs first so the column never carries both constraints; the referenced
                // table is qualified with the PUBLIC schema, and all names are lower-cased.
                PreparedStatement pstmtFkAdd = conn.prepareStatement("ALTER TABLE " + tableName + " ADD CONSTRAINT " + cleanFkName + " FOREIGN KEY(" + columnName + ") REFERENCES PUBLIC." + referenceTableName + "(" + referenceColumnName + ")");
                try {
                    pstmtFkAdd.execute();
                } finally {
                    pstmtFkAdd.close();
                }
            }
        }
        } finally {
            rs.close();
        }
    }

    public static String buildForeignKeyName(String tableName, String columnName) {
        return "fk_" + tableName + "_" + columnName;
    }

    public boolean isForeignKeyNameAnonymous(String foreignKeyName) {
        return !foreignKeyName.contains("_");
    }

}
