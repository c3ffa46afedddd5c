/*
 * Checks through MigrationUtils whether the client table already has a legalname column. If it
 * does, it only logs a warning; otherwise it loads the SQL script at scriptPath from the classpath
 * and feeds its stream to MigrationUtils.importSQL on the connection Flyway passes to migrate.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the legalname column to the client table by running the migration script, unless the column is already
 * defined.
 */
public class V4_00_0_14__New_legal_name_for_client implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_14__New_legal_name_for_client.class.getName());
    /**
     * Points at the earlier V3_03_0_5 script, so a database that already ran it is caught by the
     * column check and skipped.
     */
    private static final String scriptPath = "com/branolio/repository/hsqldb/migration/V3_03_0_5__New_legal_name_for_client.sql";

    public void migrate(Connection connection) throws Exception {
        if (MigrationUtils.isColumnDefinedInTable(connection, "legalname", "client")) {
            log.warn("There's nothing to migrate. The legalname column was already added by " + scriptPath + ".");
        } else {
            // The script is looked up through the system class loader, so it must sit on the
            // application classpath under exactly scriptPath.
            InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
            MigrationUtils.importSQL(connection, scriptStream);
        }
    }
}
