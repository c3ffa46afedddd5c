package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces the billableUnits column of the task table with the units column by running the migration script, unless
 * the units column is already defined.
 */
public class V4_00_0_22__Replace_task_billableunits implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_22__Replace_task_billableunits.class.getName());
    private static final String scriptPath = "com/branolio/repository/hsqldb/migration/V3_03_0_11__Replace_task_billableunits.sql";

    public void migrate(Connection connection) throws Exception {
        // The presence of the new units column is taken as proof that the V3 script already
        // replaced billableUnits. In that case the script is skipped.
        if (MigrationUtils.isColumnDefinedInTable(connection, "units", "task")) {
            log.warn("There's nothing to migrate. The billableUnits column was already renamed by " + scriptPath + ".");
        } else {
            // The script is read from the classpath through the system class loader, so it must be
            // packaged at exactly scriptPath.
            InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
            MigrationUtils.importSQL(connection, scriptStream);
        }
    }
}
