/*
 * Checks through MigrationUtils whether the task table already has a quantityDiscountEnabled
 * column. If it does, only a warning is logged; otherwise the SQL script at scriptPath is read
 * from the classpath and run with MigrationUtils.importSQL on the connection Flyway supplies.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the migration script that renames the billableQuantityDiscountEnabled column of the task table to
 * quantityDiscountEnabled, unless the quantityDiscountEnabled column is already defined.
 */
public class V4_00_0_24__Rename_billable_quantity_discount implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_24__Rename_billable_quantity_discount.class.getName());
    private static final String scriptPath = "com/branolio/repository/hsqldb/migration/V3_03_0_13__Rename_billable_quantity_discount.sql";

    public void migrate(Connection connection) throws Exception {
        // The target name is tested, not the old one, so once the V3_03_0_13 script has renamed
        // the column this migration does nothing.
        if (MigrationUtils.isColumnDefinedInTable(connection, "quantityDiscountEnabled", "task")) {
            log.warn("There's nothing to migrate. The billableQuantityDiscountEnabled column was already renamed by " + scriptPath + ".");
        } else {
            InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
            MigrationUtils.importSQL(connection, scriptStream);
        }
    }
}
