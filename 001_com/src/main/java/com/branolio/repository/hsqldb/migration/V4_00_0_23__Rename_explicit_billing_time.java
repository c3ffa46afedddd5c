/*
 * Asks MigrationUtils whether the timeentry table already has an explicitBillableTime column. If
 * it does, only a warning is logged; otherwise the script at scriptPath is loaded from the
 * classpath and run through MigrationUtils.importSQL.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the migration script that renames the explicit billing time column of the timeentry table, unless the
 * explicitBillableTime column is already defined.
 */
public class V4_00_0_23__Rename_explicit_billing_time implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_23__Rename_explicit_billing_time.class.getName());
    private static final String scriptPath = "com/branolio/repository/hsqldb/migration/V3_03_0_12__Rename_explicit_billing_time.sql";

    public void migrate(Connection connection) throws Exception {
        // The presence of the column under its new name marks the rename as done, so a database
        // that ran the V3_03_0_12 script earlier is skipped here.
        if (MigrationUtils.isColumnDefinedInTable(connection, "explicitBillableTime", "timeentry")) {
            log.warn("There's nothing to migrate. The explicitBillingTime column was already renamed by " + scriptPath + ".");
        } else {
            InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
            MigrationUtils.importSQL(connection, scriptStream);
        }
    }
}
