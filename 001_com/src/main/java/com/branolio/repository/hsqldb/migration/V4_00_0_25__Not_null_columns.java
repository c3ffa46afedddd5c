/*
 * Applies not-null constraints in two steps. First it asks MigrationUtils whether timeentry.date
 * is already not null and runs the script at scriptPath only when it isn't. Then, in every case,
 * it builds six ALTER TABLE ... SET NOT NULL statements and runs them through the same
 * MigrationUtils.importSQL, so they apply whether or not the script ran.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the not null migration script unless the timeentry date column is already not null, then makes the person
 * active column and the invoiced columns not null.
 */
public class V4_00_0_25__Not_null_columns implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_25__Not_null_columns.class.getName());
    private static final String scriptPath = "com/branolio/repository/hsqldb/migration/V3_03_2_0__Not_null_columns.sql";

    public void migrate(Connection connection) throws Exception {
        if (MigrationUtils.isColumnNotNull(connection, "timeentry", "date")) {
            log.warn("There's nothing to migrate. The date column was already made not null by " + scriptPath + ".");
        } else {
            InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
            MigrationUtils.importSQL(connection, scriptStream);
        }

        // Each statement except the last ends in a semicolon and newline; adding NOT NULL succeeds
        // only if the column holds no nulls at that point.
        StringBuffer sql = new StringBuffer();
        sql.append("ALTER TABLE person ALTER COLUMN active SET NOT NULL;\n");
        sql.append("ALTER TABLE expense ALTER COLUMN invoiced SET NOT NULL;\n");
        sql.append("ALTER TABLE product ALTER COLUMN invoiced SET NOT NULL;\n");
        sql.append("ALTER TABLE task ALTER COLUMN invoiced SET NOT NULL;\n");
        sql.append("ALTER TABLE timeentry ALTER COLUMN invoiced SET NOT NULL;\n");
        sql.append("ALTER TABLE trip ALTER COLUMN invoiced SET NOT NULL;");
        // The text is encoded as UTF-8 bytes and wrapped in a ByteArrayInputStream because
        // importSQL takes a stream, just like the classpath script above.
        MigrationUtils.importSQL(connection, new ByteArrayInputStream(sql.toString().getBytes("UTF-8")));
    }
}
