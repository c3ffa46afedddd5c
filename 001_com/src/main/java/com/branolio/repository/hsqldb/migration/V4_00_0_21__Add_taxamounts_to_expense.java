package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the columns used to store tax amounts to the expense table by running the migration script, unless the
 * taxamountstaxgroupid column is already defined.
 */
public class V4_00_0_21__Add_taxamounts_to_expense implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_21__Add_taxamounts_to_expense.class.getName());
    private static final String scriptPath = "com/branolio/repository/hsqldb/migration/V3_03_0_10__Add_taxamounts_to_expense.sql";

    @Override
    public void migrate(Connection connection) throws Exception {
        // Only taxamountstaxgroupid is checked, as the marker that the whole tax amounts script
        // already ran. The other columns the script adds are not checked one by one.
        if (MigrationUtils.isColumnDefinedInTable(connection, "taxamountstaxgroupid", "expense")) {
            log.warn("There's nothing to migrate. The taxamountstaxgroupid column was already added by " + scriptPath + ".");
        } else {
            // The script is read from the classpath through the system class loader, so it must be
            // packaged at exactly scriptPath.
            InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
            MigrationUtils.importSQL(connection, scriptStream);
        }
    }
}
