/*
 * Checks through MigrationUtils whether the project table already has a location column. If it
 * does, only a warning is logged; otherwise the SQL script at scriptPath is read from the
 * classpath and run through MigrationUtils.importSQL on the Flyway-supplied connection.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.io.InputStream;
import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the location column to the project table by running the migration script, unless the column is already
 * defined.
 */
public class V4_00_0_20__Add_location_to_project implements JdbcMigration {
    private static Logger log = LoggerFactory.getLogger(V4_00_0_20__Add_location_to_project.class.getName());
    /**
     * Reuses the V3_03_0_9 script, so a database that already ran it is caught by the column check
     * and skipped.
     */
    private static final String scriptPath="com/branolio/repository/hsqldb/migration/V3_03_0_9__Add_location_to_project.sql";

    public void migrate(Connection connection) throws Exception {
        if(MigrationUtils.isColumnDefinedInTable(connection, "location", "project")){
            log.warn("There's nothing to migrate. The location column was already added by " + scriptPath + ".");
        }else{
            InputStream scriptStream = ClassLoader.getSystemClassLoader().getResourceAsStream(scriptPath);
            MigrationUtils.importSQL(connection, scriptStream);
        }
    }
}
