/*
 * Adds uuid, created and updated columns to ten tables and fills the first two for existing rows.
 * For each table migrate adds a nullable column, populates it, then alters it to NOT NULL;
 * assignUuids supplies a new IdGenerator value per row, keyed by the table's <table>id column.
 * updated is added last and left empty.
 */
package com.branolio.repository.migration;

import com.branolio.data.IdGenerator;
import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class V2_07_0_4__Add_uuid_created_and_updated_fields_to_all_objects implements JdbcMigration {

    public void migrate(Connection conn) throws Exception {
        String[] objects = {
                "business",
                "client",
                "invoice",
                "item",
                "payment",
                "project",
                "catalogitem",
                "tax",
                "taxgroup",
                "timeentry"
        };
        // Taken once before the loop, so every existing row in every table gets the same created
        // value.
        Timestamp now = new Timestamp(System.currentTimeMillis());

        for (String object : objects) {
            PreparedStatement pstmt;

            pstmt = conn.prepareStatement("ALTER TABLE " + object + " ADD uuid VARCHAR(36)");
            try {
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            // Filling before the NOT NULL change is required: existing rows would otherwise hold a
            // null uuid and the constraint could not be applied. An empty table has nothing to
            // fill and passes straight through.
            V2_07_0_4__Add_uuid_created_and_updated_fields_to_all_objects.assignUuids(conn, object);

            pstmt = conn.prepareStatement("ALTER TABLE " + object + " ALTER COLUMN uuid VARCHAR(36) NOT NULL");
            try {
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            pstmt = conn.prepareStatement("ALTER TABLE " + object + " ADD created TIMESTAMP");
            try {
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            pstmt = conn.prepareStatement("UPDATE " + object + " SET created = ?");
            pstmt.setTimestamp(1, now);
            try {
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            pstmt = conn.prepareStatement("ALTER TABLE " + object + " ALTER COLUMN created TIMESTAMP NOT NULL");
            try {
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            // updated stays nullable and is not set for existing rows.
            pstmt = conn.prepareStatement("ALTER TABLE " + object + " ADD updated TIMESTAMP");
            try {
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }
        }
    }

    private static void assignUuids(Connection conn, String object) throws Exception {
        List<Long> ids = new ArrayList<Long>();

        Statement stmt = conn.createStatement();
        // The key column is the table name plus "id", for example clientid for client.
        ResultSet rs = stmt.executeQuery("SELECT " + object + "id FROM " + object);
        while (rs.next()) {
            ids.add(Long.valueOf(rs.getLong(1)));
        }
        stmt.close();
        rs.close();

        // All ids are read and the select closed before any update runs, so no update executes
        // while that result set is open; each row then gets its own statement and its own
        // generated id.
        for (Long id : ids) {
            PreparedStatement pstmt = conn.prepareStatement("UPDATE " + object + " SET uuid = ? WHERE " + object + "id = ?");
            pstmt.setString(1, IdGenerator.createId());
            pstmt.setLong(2, id.longValue());
            try {
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }
        }
    }

}
