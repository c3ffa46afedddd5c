/*
 * Loads the SQL script at scriptPath from the classpath through the system class loader and runs
 * it with MigrationUtils.importSQL on the connection Flyway passes in.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the billable seconds migration script.
 */
public class V4_00_0_28__Billable_seconds implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_28__Billable_seconds.class.getName());
    private static final String scriptPath = "com/branolio/repository/hsqldb/migration/V3_04_0_0__Billable_seconds.sql";

    public void migrate(Connection connection) throws Exception {
        // No schema check guards this call, so the script runs whenever Flyway invokes migrate.
        InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
        MigrationUtils.importSQL(connection, scriptStream);
    }
}
