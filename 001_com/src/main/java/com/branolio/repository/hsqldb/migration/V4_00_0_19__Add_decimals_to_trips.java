/*
 * Reads the SQL type code of the trip table's distance column through
 * MigrationUtils.getColumnType. If it equals java.sql.Types.NUMERIC, only a warning is logged;
 * otherwise the script at scriptPath is loaded from the classpath and run with
 * MigrationUtils.importSQL.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the type of the trip distance column by running the migration script, unless the column type is
 * already NUMERIC.
 */
public class V4_00_0_19__Add_decimals_to_trips implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_19__Add_decimals_to_trips.class.getName());
    private static final String scriptPath="com/branolio/repository/hsqldb/migration/V3_03_0_8__Add_decimals_to_trips.sql";

    public void migrate(Connection connection) throws Exception {
        int columnType = MigrationUtils.getColumnType(connection, "trip", "distance");
        // The test is an exact match on the NUMERIC code, so any other type code reported for the
        // column runs the script.
        if(columnType == Types.NUMERIC){
            log.warn("There's nothing to migrate. The type for the distance column was already changed by " + scriptPath + ".");
        }else{
            InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
            MigrationUtils.importSQL(connection, scriptStream);
        }
    }
}
